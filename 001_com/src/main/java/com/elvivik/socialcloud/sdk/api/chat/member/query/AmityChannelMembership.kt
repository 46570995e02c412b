package com.elvivik.socialcloud.sdk.api.chat.member.query

/**
 * A membership state a channel member search can be narrowed to; apiKey is the value the server
 * takes. MUTED selects muted members rather than a membership of its own.
 */
enum class AmityChannelMembership(val apiKey: String) {
    MEMBER("member"),
    BANNED("banned"),
    MUTED("muted")
}
