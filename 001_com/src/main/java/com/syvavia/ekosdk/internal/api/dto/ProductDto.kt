package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The part of a product payload that post responses carry along; its own area reads the rest.
 */
data class ProductDto(
    @SerializedName("productId")
    val productId: String = "",
)
