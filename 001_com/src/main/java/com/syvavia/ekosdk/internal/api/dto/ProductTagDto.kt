package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * A product tagged in a post's text: the product id and the tagged text, at index with length.
 */
data class ProductTagDto(
        @SerializedName("productId")
        val productId: String? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("index")
        val index: Int = 0,
        @SerializedName("length")
        val length: Int = 0
)
