package com.elvivik.socialcloud.sdk.model.core.search

/**
 * This class is used to define how the algorithm does the query operations.
 */

enum class AmitySearchUserBy(val apiKey: String) {
    DISPLAY_NAME("displayName"),
    PROFILE_HANDLE("profileHandle"),
    USER_ID("userId");

    companion object {
        /**
         * Returns null when apiKey is null or matches no entry, so callers must handle a missing
         * result.
         */
        fun enumOf(apiKey: String?): AmitySearchUserBy? {
            return values().find { it.apiKey == apiKey }
        }
    }
}
