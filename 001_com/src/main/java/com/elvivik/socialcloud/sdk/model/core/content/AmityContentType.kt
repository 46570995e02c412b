package com.elvivik.socialcloud.sdk.model.core.content

/**
 * The kind of content a content rule applies to; apiKey is the value the server uses.
 */
enum class AmityContentType(val apiKey: String) {
    TEXT("text"),
    VIDEO("video");

    companion object {
        /**
         * Null for a null or unknown key.
         */
        fun enumOf(apiKey: String?): AmityContentType? = values().firstOrNull { it.apiKey == apiKey }
    }
}
