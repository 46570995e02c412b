/*
 * Maps profile fields to string keys; enumOf matches keys ignoring case and returns null for null
 * or unknown input.
 */
package com.elvivik.socialcloud.sdk.model.core.user.report

enum class AmityUserProfileField(val value: String) {
    DISPLAY_NAME("displayName"),
    DESCRIPTION("description"),
    AVATAR("avatarFileId");

    companion object {
        fun enumOf(value: String?): AmityUserProfileField? {
            return entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
        }
    }
}
