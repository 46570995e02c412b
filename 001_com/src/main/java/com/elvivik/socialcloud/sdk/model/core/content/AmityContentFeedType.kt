package com.elvivik.socialcloud.sdk.model.core.content

/**
 * The kind of feed a piece of content is posted to; apiKey is the value the server uses.
 */
enum class AmityContentFeedType(val apiKey: String) {
    POST("post"),
    MESSAGE("message"),
    STORY("story"),
    CLIP("clip");

    companion object {
        /**
         * Null for a null or unknown key.
         */
        fun enumOf(apiKey: String?): AmityContentFeedType? = values().firstOrNull { it.apiKey == apiKey }
    }
}
