package com.elvivik.socialcloud.sdk.model.social.event

/**
 * Whether an event takes place online or at a physical location.
 */
enum class AmityEventType(val apiKey: String) {
    VIRTUAL("virtual"),
    IN_PERSON("in_person");

    companion object {
        /**
         * A null or unknown key gives VIRTUAL.
         */
        fun enumOf(value: String?): AmityEventType =
            values().firstOrNull { it.apiKey == value } ?: VIRTUAL
    }
}
