/*
 * Gson models for a page of community join requests; each request refers to its user by userId,
 * and the user records come in a separate list.
 */
package com.elvivik.socialcloud.sdk.dto.community

import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import org.joda.time.DateTime

/**
 * Join requests, with the users who made them.
 */
class JoinRequestListDto {
    /**
     * A missing key keeps the empty default, but an explicit JSON null sets null despite the
     * non-null type.
     */
    @SerializedName("joinRequests")
    var joinRequests: List<JoinRequestDto> = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto> = emptyList()
}

data class JoinRequestDto(
    @SerializedName("joinRequestId") val joinRequestId: String,
    @SerializedName("communityId") val communityId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("status") val status: String,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
)
