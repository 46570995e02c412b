package com.elvivik.socialcloud.sdk.model.chat.settings

/**
 * How a user becomes a member: at once, or only by accepting an invitation.
 */
enum class AmityMembershipAcceptanceType(val value: String) {
    AUTOMATIC("automatic"),
    INVITATION("invitation");

    companion object {
        /**
         * A null or unknown value falls back to AUTOMATIC.
         */
        fun enumOf(value: String?): AmityMembershipAcceptanceType =
            values().find { it.value == value } ?: AUTOMATIC
    }
}
