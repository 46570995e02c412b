package com.elvivik.socialcloud.sdk.model.core.follow

/**
 * The state of a follow from one user to another. apiKey is the form the server sends and the
 * database stores.
 */
enum class AmityFollowStatus(val apiKey: String) {
    ACCEPTED("accepted"),
    PENDING("pending"),
    NONE("none"),
    BLOCKED("blocked");

    companion object {
        /**
         * A null or unknown key means there is no follow: NONE.
         */
        fun enumOf(value: String?): AmityFollowStatus =
            values().find { it.apiKey == value } ?: NONE
    }
}
