package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * A user's membership in a channel; membership is member, none or banned.
 */
data class EkoChannelMembershipDto(
    @SerializedName("channelId") val channelId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("membership") val membership: String? = null,
    @SerializedName("roles") val roles: List<String>? = null,
    @SerializedName("permissions") val permissions: List<String>? = null,
    @SerializedName("readToSegment") val readToSegment: Int? = null,
    @SerializedName("lastMentionedSegment") val lastMentionedSegment: Int? = null,
    @SerializedName("isMuted") val isMuted: Boolean? = null,
    @SerializedName("isBanned") val isBanned: Boolean? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
)
