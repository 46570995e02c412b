/*
 * Builds the app's sub-channel model from a stored entity. The creator user is filled in from
 * UserRepository.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel

import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.syvavia.ekosdk.internal.SubChannelEntity
import org.joda.time.DateTime

/**
 * A time the server did not send reads as the sub-channel's creation.
 */
internal class SubChannelModelMapper : ModelMapper<SubChannelEntity, AmitySubChannel>() {

    override fun map(entity: SubChannelEntity): AmitySubChannel {
        // A missing creation time becomes DateTime(0). lastActivity, editedAt and updatedAt then
        // fall back to that same value.
        val createdAt = entity.createdAt ?: DateTime(0)
        // The internal channel id becomes channelId and the stored channel id becomes
        // publicChannelId. A missing latestMessageId becomes "". The creator is looked up again on
        // every call.
        return AmitySubChannel(
            subChannelId = entity.subChannelId,
            channelId = entity.channelInternalId,
            publicChannelId = entity.channelId,
            displayName = entity.displayName,
            messageCount = entity.messageCount,
            isDeleted = entity.isDeleted,
            latestMessageId = entity.latestMessageId ?: "",
            lastActivity = entity.lastActivity ?: createdAt,
            creatorId = entity.creatorId,
            creator = UserRepository().getUser(entity.creatorId),
            editedAt = entity.editedAt ?: createdAt,
            createdAt = createdAt,
            updatedAt = entity.updatedAt ?: createdAt,
            path = entity.path,
        )
    }
}
