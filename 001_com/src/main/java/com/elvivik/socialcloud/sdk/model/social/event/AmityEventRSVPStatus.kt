package com.elvivik.socialcloud.sdk.model.social.event

enum class AmityEventRSVPStatus(
    val apiKey: String
) {

    GOING("going"),
    INTERESTED("interested"),
    NOT_GOING("not_going"),
    UNKNOWN("unknown");

    companion object {

        /**
         * The match on apiKey is exact and case-sensitive. Null or "Going" gives UNKNOWN.
         */
        fun enumOf(value: String?): AmityEventRSVPStatus {
            return values().firstOrNull {                  // compare each value with apiKey property
                it.apiKey == value
            } ?: UNKNOWN                                  // If not found then return default as UNKNOWN
        }
    }
}
