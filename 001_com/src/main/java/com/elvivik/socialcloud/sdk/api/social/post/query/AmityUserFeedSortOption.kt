package com.elvivik.socialcloud.sdk.api.social.post.query

/**
 * The order of a user's feed, by when each post was created; apiKey is the value the server takes.
 */
enum class AmityUserFeedSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated")
}
