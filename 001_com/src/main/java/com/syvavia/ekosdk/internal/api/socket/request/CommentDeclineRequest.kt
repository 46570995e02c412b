/*
 * Request body for declining a comment, with an optional reason.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.google.gson.annotations.SerializedName

data class CommentDeclineRequest(
    @SerializedName("reason")
    val reason: String? = null
)
