package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The answer of a request that removes or checks something: whether it succeeded.
 */
data class EkoDeletionDto(
    @SerializedName("success")
    val success: Boolean = false
)
