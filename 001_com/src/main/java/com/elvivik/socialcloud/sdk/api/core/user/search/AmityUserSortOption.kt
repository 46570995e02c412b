package com.elvivik.socialcloud.sdk.api.core.user.search

/**
 * The order of a user list; apiKey is the value the server takes.
 */
enum class AmityUserSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated"),
    DISPLAYNAME("displayName")
}
