/*
 * Holds one user flag; every field, including type and time, may be null.
 */
package com.elvivik.socialcloud.sdk.model.core.user.report

import org.joda.time.DateTime

data class AmityUserFlag(
    val reportType: AmityUserReportType?,
    val reason: String?,
    val comment: String?,
    val createdAt: DateTime?,
)
