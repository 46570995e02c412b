package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * The part of a comment payload that post responses carry along: which post (referenceId) it is
 * on and when it was made.
 */
data class EkoCommentDto(
    @SerializedName("commentId")
    val commentId: String = "",
    @SerializedName("referenceId")
    val referenceId: String = "",
    @SerializedName("createdAt")
    val createdAt: DateTime? = null,
)
