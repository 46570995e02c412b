/*
 * Report type filters, adding UNTYPED to the report types; lookup ignores case, so "UNTYPED" gives
 * UNTYPED, while null or unknown input gives null.
 */
package com.elvivik.socialcloud.sdk.model.core.user.report

enum class AmityUserReportTypeFilter(val value: String) {
    DISPLAY_NAME("displayName"),
    DESCRIPTION("description"),
    AVATAR("avatarFileId"),
    BEHAVIOR("behavior"),
    UNTYPED("untyped");

    companion object {
        fun enumOf(value: String?): AmityUserReportTypeFilter? {
            return entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
        }
    }
}
