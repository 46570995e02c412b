package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The part of a community category payload that post responses carry along; its own area reads the rest.
 */
data class EkoCommunityCategoryDto(
    @SerializedName("categoryId")
    val categoryId: String = "",
)
