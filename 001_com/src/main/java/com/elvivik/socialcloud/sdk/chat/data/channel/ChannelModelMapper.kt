/*
 * Builds the public channel model from a stored row, the current user's membership and the
 * channel's device record. The unread count and mention flag come from these sources together, and
 * an unknown notification mode falls back to DEFAULT.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.chat.data.message.PinnedMessageMapper
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelNotificationMode
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra
import com.syvavia.ekosdk.internal.EkoChannelEntity

/**
 * Unread messages and mentions of a member count from the later of the current user's read
 * position and the device's; the membership is read by user, since a joined row may carry another
 * member's.
 */
class ChannelModelMapper : ModelMapper<EkoChannelEntity, AmityChannel>() {

    override fun map(entity: EkoChannelEntity): AmityChannel {
        // When the row comes from a joined query, its device record is reused; otherwise the
        // record is read by channel id.
        val joined = entity as? EkoChannelWithMembershipAndExtra
        // Each mapped channel costs one membership read from the database.
        val membership = ChannelLocalDataStore().getMyMembership(entity.channelId)
        val extra = joined?.channelExtra ?: ChannelLocalDataStore().getExtra(entity.channelId)
        // Only a MEMBER membership counts. A banned user or one with no membership row gets an
        // unread count of 0 and no mention flag.
        val isMember = membership?.membership == AmityMembershipType.MEMBER.apiKey
        // For example, a server read position of 10 and a local one of 12 give readTo 12. A
        // missing source counts as 0.
        val readTo = maxOf(membership?.readToSegment ?: 0, extra?.localReadToSegment ?: 0)
        val mentionedAt = maxOf(membership?.lastMentionedSegment ?: 0, extra?.localLastMentionedSegment ?: 0)
        // With messageCount 15 and readTo 12, unreadCount is 3; a readTo above the count gives 0.
        // With mentionedAt 14 and readTo 12, hasMentioned is true.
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
            unreadCount = if (isMember) maxOf(0, entity.messageCount - readTo) else 0,
            hasMentioned = isMember && mentionedAt > readTo,
        ).also { it.pinnedMessage = entity.pinnedMessage?.let(PinnedMessageMapper()::map) }
    }
}
