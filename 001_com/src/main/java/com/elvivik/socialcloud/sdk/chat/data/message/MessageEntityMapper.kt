/*
 * Copies each server message record into a stored message row, one row per record and in the same
 * order. Most fields copy straight across. Tags and reactions get empty defaults when missing, and
 * the viewer's reactions can come from the row already stored for that message.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto

/**
 * Server messages become stored messages in the SYNCED state.
 */
internal class MessageEntityMapper : EntityMapper<EkoMessageDto, EkoMessageEntity>() {

    override fun map(list: List<EkoMessageDto>): List<EkoMessageEntity> = list.map { dto ->
        EkoMessageEntity().apply {
            messageId = dto.messageId
            channelId = dto.channelId
            subChannelId = dto.subChannelId
            channelType = dto.channelType
            userId = dto.userId
            parentId = dto.parentId
            // The server's segment goes into channelSegment, which MessageLocalDataStore uses for
            // ordering and which it raises by one for messages created locally.
            channelSegment = dto.segment
            childrenNumber = dto.childCount
            dataType = dto.dataType
            data = dto.data
            fileId = dto.fileId
            metadata = dto.metadata
            tags = AmityTags(dto.tags.orEmpty())
            mentionees = dto.mentionees
            isDeleted = dto.isDeleted
            flagCount = dto.flagCount
            // Missing reactions become an empty AmityReactionMap rather than null.
            reactions = dto.reactions ?: AmityReactionMap()
            reactionCount = dto.reactionCount
            // An event carries no viewer's reactions: then the ones stored here stay.
            myReactions = dto.myReactions ?: UserDatabase.get().messageDao().getByIdNow(dto.messageId)?.myReactions.orEmpty()
            editedAt = dto.editedAt
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
            syncState = AmityMessage.State.SYNCED.stateName
        }
    }
}
