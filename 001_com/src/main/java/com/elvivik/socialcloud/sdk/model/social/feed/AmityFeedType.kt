package com.elvivik.socialcloud.sdk.model.social.feed

/**
 * Where a post stands in review: published, waiting for review, or declined; apiKey is the value
 * the server sends and the database stores.
 */
enum class AmityFeedType(val apiKey: String) {
    PUBLISHED("published"),
    REVIEWING("reviewing"),
    DECLINED("declined");

    companion object {
        /**
         * A null or unknown key gives PUBLISHED.
         */
        fun enumOf(apiKey: String?): AmityFeedType = values().firstOrNull { it.apiKey == apiKey } ?: PUBLISHED
    }
}
