package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The part of a community membership payload that post responses carry along.
 */
data class EkoCommunityMembershipDto(
    @SerializedName("communityId")
    val communityId: String = "",
    @SerializedName("userId")
    val userId: String = "",
)
