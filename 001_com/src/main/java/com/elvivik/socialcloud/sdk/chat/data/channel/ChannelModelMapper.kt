package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelNotificationMode
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra
import com.syvavia.ekosdk.internal.EkoChannelEntity

/**
 * Unread messages and mentions count from the later of the server's and the device's read
 * positions; a channel read without them (as in paged lists) gets the current user's from the cache.
 */
class ChannelModelMapper : ModelMapper<EkoChannelEntity, AmityChannel>() {

    override fun map(entity: EkoChannelEntity): AmityChannel {
        val joined = entity as? EkoChannelWithMembershipAndExtra
        val membership = joined?.channelMembership ?: ChannelLocalDataStore().getMyMembership(entity.channelId)
        val extra = joined?.channelExtra ?: ChannelLocalDataStore().getExtra(entity.channelId)
        val readTo = maxOf(membership?.readToSegment ?: 0, extra?.localReadToSegment ?: 0)
        val mentionedAt = maxOf(membership?.lastMentionedSegment ?: 0, extra?.localLastMentionedSegment ?: 0)
        return AmityChannel(
            channelId = entity.channelId,
            internalChannelId = entity.internalChannelId,
            type = AmityChannel.Type.enumOf(entity.channelType),
            displayName = entity.displayName,
            avatarFileId = entity.avatarFileId,
            metadata = entity.metadata,
            tags = entity.tags,
            memberCount = entity.memberCount,
            messageCount = entity.messageCount,
            isMuted = entity.isMuted,
            isDeleted = entity.isDeleted,
            isPublic = entity.isPublic,
            lastActivity = entity.lastActivity,
            notificationMode = AmityChannelNotificationMode.values().find { it.apiKey == entity.notificationMode }
                ?: AmityChannelNotificationMode.DEFAULT,
            unreadCount = maxOf(0, entity.messageCount - readTo),
            hasMentioned = mentionedAt > readTo,
        )
    }
}
