/*
 * Converts channel payloads into storable channel rows, one row per payload and in input order.
 * Missing optional fields are replaced with defaults: empty strings, zero counts, false flags and
 * empty tags.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.api.dto.EkoChannelDto
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.google.gson.JsonObject

/**
 * The payload carries no update time of its own: updatedAt is the channel's last activity, which
 * tells a list that a matching channel was made or became active after it was opened.
 */
class ChannelEntityMapper : EntityMapper<EkoChannelDto, EkoChannelEntity>() {

    override fun map(list: List<EkoChannelDto>): List<EkoChannelEntity> {
        return list.map { dto ->
            EkoChannelEntity().apply {
                channelId = dto.channelId
                // The payload's mid becomes the row's internal channel id.
                internalChannelId = dto.mid ?: ""
                channelType = dto.type ?: ""
                displayName = dto.displayName ?: ""
                avatarFileId = dto.avatarFileId
                metadata = dto.getMetadata()
                // Missing tags become an empty AmityTags, which the local store expands into tag
                // rows with no entries.
                tags = dto.tags ?: AmityTags()
                memberCount = dto.memberCount ?: 0
                moderatorMemberCount = dto.moderatorMemberCount
                messageCount = dto.messageCount ?: 0
                isRateLimited = dto.isRateLimited ?: false
                isMuted = dto.isMuted ?: false
                isDeleted = dto.deleted ?: false
                lastActivity = dto.lastActivity
                lastMessageAt = dto.lastMessageAt
                path = dto.path ?: ""
                messagePreviewId = dto.messagePreviewId
                // The pinned message is re-serialized through EkoGson into a JSON tree. Any value
                // whose tree is not a JSON object is stored as null.
                pinnedMessage = dto.pinnedMessage?.let { EkoGson.get().toJsonTree(it) as? JsonObject }
                // Unlike the other flags, which default to false, a missing isPublic counts as
                // public.
                isPublic = dto.isPublic ?: true
                attachedToPostId = dto.attachedTo?.postId
                attachedToVideoStreamId = dto.attachedTo?.videoStreamId
                notificationMode = dto.notificationMode
                updatedAt = dto.lastActivity
            }
        }
    }
}
