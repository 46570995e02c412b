package com.elvivik.socialcloud.sdk.core.mention

/**
 * What a mention points at: given users, or everyone in the channel.
 */
enum class AmityMentionType(val apiKey: String) {
    USER("user"),
    CHANNEL("channel");

    companion object {
        /**
         * Null for a null or unknown key.
         */
        fun enumOf(apiKey: String?): AmityMentionType? = values().firstOrNull { it.apiKey == apiKey }
    }
}
