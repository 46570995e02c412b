/*
 * Maps a user type string to an enum; null or any unrecognized string becomes SIGNED_IN.
 */
package com.elvivik.socialcloud.sdk.model.core.user

enum class AmityUserType(val value: String) {
    SIGNED_IN("signed-in"),
    VISITOR("visitor");

    companion object {
        fun fromString(value: String?): AmityUserType = values().find { it.value == value } ?: SIGNED_IN
    }
}
