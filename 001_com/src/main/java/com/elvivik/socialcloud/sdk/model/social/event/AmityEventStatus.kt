package com.elvivik.socialcloud.sdk.model.social.event

/**
 * Where an event stands in its life: not started yet, going on, over, or called off.
 */
enum class AmityEventStatus(val apiKey: String) {
    SCHEDULED("scheduled"),
    LIVE("live"),
    ENDED("ended"),
    CANCELLED("cancelled");

    companion object {
        /**
         * A null or unknown key gives SCHEDULED.
         */
        fun enumOf(value: String?): AmityEventStatus =
            values().firstOrNull { it.apiKey == value } ?: SCHEDULED
    }
}
