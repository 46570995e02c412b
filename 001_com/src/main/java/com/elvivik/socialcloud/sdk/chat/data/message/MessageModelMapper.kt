/*
 * Turns a stored message entity into the app's message model by copying each field under the
 * model's name and converting stored codes to enums. Some names change on the way: the entity's
 * userId becomes creatorId and channelSegment becomes segment. Mentions are flattened into one
 * list of mentionees, in entity order.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.syvavia.ekosdk.internal.EkoMessageEntity

/**
 * A channel mention becomes the CHANNEL mentionee; any other mention gives one USER mentionee per
 * id.
 */
internal class MessageModelMapper : ModelMapper<EkoMessageEntity, AmityMessage>() {

    /**
     * dataType and syncState go through enumOf on the model's enums. A null mention list gives no
     * mentionees, and a non-channel mention with null userIds adds none. For example, a USER
     * mention with ids "a" and "b" plus a CHANNEL mention gives USER(a), USER(b), CHANNEL.
     */
    override fun map(entity: EkoMessageEntity): AmityMessage = AmityMessage(
        messageId = entity.messageId,
        channelId = entity.channelId,
        subChannelId = entity.subChannelId,
        creatorId = entity.userId,
        parentId = entity.parentId,
        segment = entity.channelSegment,
        childrenNumber = entity.childrenNumber,
        dataType = AmityMessage.DataType.enumOf(entity.dataType),
        rawData = entity.data,
        tags = entity.tags,
        metadata = entity.metadata,
        isDeleted = entity.isDeleted,
        flagCount = entity.flagCount,
        reactionCount = entity.reactionCount,
        reactions = entity.reactions,
        editedAt = entity.editedAt,
        createdAt = entity.createdAt,
        updatedAt = entity.updatedAt,
        state = AmityMessage.State.enumOf(entity.syncState),
        mentionees = entity.mentionees.orEmpty().flatMap { mention ->
            if (AmityMentionType.enumOf(mention.type) == AmityMentionType.CHANNEL) listOf(AmityMentionee.CHANNEL)
            else mention.userIds.orEmpty().map { AmityMentionee.USER(it) }
        },
    )
}
