package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The part of a community payload that post responses carry along; its own area reads the rest.
 */
data class EkoCommunityDto(
    @SerializedName("communityId")
    val communityId: String = "",
)
