package com.elvivik.socialcloud.sdk.model.social.event

/**
 * Where an event was created: in a community or on a user's own profile.
 */
enum class AmityEventOriginType(val apiKey: String) {
    COMMUNITY("community"),
    USER("user");

    companion object {
        /**
         * A null or unknown key gives COMMUNITY.
         */
        fun enumOf(value: String?): AmityEventOriginType =
            values().firstOrNull { it.apiKey == value } ?: COMMUNITY
    }
}
