/*
 * Maps each channel sort option to its API key string, and resolves a key string back to an
 * option.
 */
package com.elvivik.socialcloud.sdk.model.chat.channel

/**
 * Enum representing the ways to sort lists.
 */
enum class AmityChannelSortBy(val apiKey: String) {
    LAST_ACTIVITY("lastActivity"),
    LAST_MESSAGE("lastMessage");

    companion object {
        fun enumOf(apiKey: String): AmityChannelSortBy {
            // Matching is exact and case-sensitive, so an unmatched key such as "lastmessage" or
            // "name" falls back to LAST_ACTIVITY.
            return values().firstOrNull { it.apiKey == apiKey } ?: LAST_ACTIVITY
        }
    }
}
