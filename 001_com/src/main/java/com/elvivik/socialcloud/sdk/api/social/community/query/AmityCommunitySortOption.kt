package com.elvivik.socialcloud.sdk.api.social.community.query

/**
 * The order of a community list; apiKey is the value the server takes.
 */
enum class AmityCommunitySortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated"),
    DISPLAY_NAME("displayName")
}
