/*
 * Holds an optional report type, reason and comment for flagging a user; SerializedName pins each
 * JSON key.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.google.gson.annotations.SerializedName

data class FlagUserRequest(
        @SerializedName(value = "reportType")
        val reportType: String? = null,
        @SerializedName(value = "reason")
        val reason: String? = null,
        @SerializedName(value = "comment")
        val comment: String? = null
)
