/*
 * Copies the server's sub-channel objects into database entities, one entity per object, in the
 * same order.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.SubChannelEntity
import com.syvavia.ekosdk.internal.api.dto.SubChannelDto

internal class SubChannelEntityMapper : EntityMapper<SubChannelDto, SubChannelEntity>() {

    override fun map(list: List<SubChannelDto>): List<SubChannelEntity> = list.map { dto ->
        SubChannelEntity().apply {
            subChannelId = dto.subChannelId
            channelId = dto.channelId
            // The internal channel id is kept beside the channel id. SubChannelModelMapper later
            // exposes the internal id as channelId and this one as publicChannelId.
            channelInternalId = dto.channelInternalId
            creatorId = dto.creatorId
            path = dto.path
            // A missing display name is stored as an empty string.
            displayName = dto.displayName ?: ""
            messageCount = dto.messageCount
            latestMessageId = dto.latestMessageId
            isDeleted = dto.isDeleted
            lastActivity = dto.lastActivity
            editedAt = dto.editedAt
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
        }
    }
}
