/*
 * Maps login methods to their string values; fromValue returns null for unknown strings.
 */
package com.elvivik.socialcloud.sdk.model.core.session

enum class LoginMethod(val value: String) {
    USER_ID("userId"),
    ACCESS_TOKEN("accessToken");

    companion object {
        fun fromValue(value: String): LoginMethod? = values().find { it.value == value }
    }
}
