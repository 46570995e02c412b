/*
 * Turns a stored membership row into the public AmityChannelMember, carrying over user, channel,
 * mute and ban flags, roles, permissions and timestamps.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

class ChannelMembershipModelMapper : ModelMapper<ChannelMembershipEntity, AmityChannelMember>() {

    override fun map(entity: ChannelMembershipEntity): AmityChannelMember {
        // The membership type and the read and mention segments are not passed on, so callers
        // cannot see them on the member.
        return AmityChannelMember(
            userId = entity.userId,
            channelId = entity.channelId,
            isMuted = entity.isMuted,
            isBanned = entity.isBanned,
            roles = entity.roles,
            permissions = entity.permissions,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt
        )
    }
}
