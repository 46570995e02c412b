/*
 * Gson payload of one user's membership in a community, identified by the pair of communityId and
 * userId.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * The two ids have no defaults, so Gson bypasses the defaults and leaves absent optional keys
 * null.
 */
data class EkoCommunityMembershipDto(
    @SerializedName("communityId") val communityId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("communityMembership") val communityMembership: String? = null,
    @SerializedName("isBanned") val isBanned: Boolean? = null,
    @SerializedName("roles") val roles: List<String>? = null,
    @SerializedName("permissions") val permissions: List<String>? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
)
