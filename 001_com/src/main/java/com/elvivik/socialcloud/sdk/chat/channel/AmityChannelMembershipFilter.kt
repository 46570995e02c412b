package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType

/**
 * Which members a channel's member list shows: apiKey is sent to the server, memberships and
 * isMuted select the stored members.
 */
enum class AmityChannelMembershipFilter(
    val apiKey: String,
    val memberships: List<String>,
    val isMuted: Boolean
) {
    ALL("all", listOf(AmityMembershipType.MEMBER.apiKey, AmityMembershipType.BANNED.apiKey), false),
    MEMBER("member", listOf(AmityMembershipType.MEMBER.apiKey), false),
    BANNED("banned", listOf(AmityMembershipType.BANNED.apiKey), false),
    MUTED("muted", listOf(AmityMembershipType.MEMBER.apiKey), true)
}
