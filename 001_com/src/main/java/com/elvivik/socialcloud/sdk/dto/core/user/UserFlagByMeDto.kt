/*
 * Gson deserialization target pairing a nullable flagged-by-me boolean with a nullable list of
 * flag records.
 */
package com.elvivik.socialcloud.sdk.dto.core.user

import com.google.gson.annotations.SerializedName

internal data class UserFlagByMeDto(
    @SerializedName("isFlagByMe")
    val isFlagByMe: Boolean?,
    @SerializedName("flags") val flags: List<UserFlagDto>?,
)
