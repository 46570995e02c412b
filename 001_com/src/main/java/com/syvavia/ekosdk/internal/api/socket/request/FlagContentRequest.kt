package com.syvavia.ekosdk.internal.api.socket.request

import com.google.gson.annotations.SerializedName

/**
 * Body of a flag request for a message or comment: the reason's wire value, and free text that
 * only the "others" reason carries.
 */
data class FlagContentRequest(
        @SerializedName("reason")
        val reason: String,
        @SerializedName("description")
        val description: String? = null
)
