package com.elvivik.socialcloud.sdk.api.social.comment.query

/**
 * The order of a comment list: oldest first or newest first.
 */
enum class AmityCommentSortOption(val apiKey: String) {
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated"),
}
