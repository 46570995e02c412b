/*
 * Gson deserialization target for one flag record: report type, reason, comment and a Joda
 * creation time, all nullable.
 */
package com.elvivik.socialcloud.sdk.dto.core.user

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

internal data class UserFlagDto(
    @SerializedName("reportType") val reportType: String?,
    @SerializedName("reason") val reason: String?,
    @SerializedName("comment") val comment: String?,
    @SerializedName("createdAt") val createdAt: DateTime?,
)
