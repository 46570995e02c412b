package com.elvivik.socialcloud.sdk.model.chat.member

/**
 * A user's membership in a channel or community. apiKey is the form the server sends and the
 * database stores.
 */
enum class AmityMembershipType(val apiKey: String) {
    MEMBER("member"),
    BANNED("banned"),
    NONE("none");

    companion object {
        /**
         * A null or unknown key means the user is not a member: NONE.
         */
        fun enumOf(apiKey: String?): AmityMembershipType =
            values().find { it.apiKey == apiKey } ?: NONE
    }
}
