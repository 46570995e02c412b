package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * One group of mentions in a message, post or comment: the mention type and the mentioned user
 * ids (none for a channel mention).
 */
data class EkoMentioneesDto(
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("userIds")
        val userIds: List<String>? = null
)
