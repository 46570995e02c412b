/*
 * Profile report types plus BEHAVIOR, each with a string key; enumOf ignores case, so "Behavior"
 * gives BEHAVIOR, and returns null otherwise.
 */
package com.elvivik.socialcloud.sdk.model.core.user.report

enum class AmityUserReportType(val value: String) {
    DISPLAY_NAME("displayName"),
    DESCRIPTION("description"),
    AVATAR("avatarFileId"),
    BEHAVIOR("behavior");

    companion object {
        fun enumOf(value: String?): AmityUserReportType? {
            return entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
        }
    }
}
