package com.elvivik.socialcloud.sdk.api.chat.member.query

/**
 * The order of a channel's member list, by when each member joined.
 */
enum class AmityChannelMembershipSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
