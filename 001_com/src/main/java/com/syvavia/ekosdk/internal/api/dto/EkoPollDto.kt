package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Poll payload; answers are seen by the current user (isVotedByUser on each of them).
 */
data class EkoPollDto(
    @SerializedName("pollId")
    val pollId: String = "",
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("question")
    val question: String = "",
    @SerializedName("answers")
    val answers: JsonArray = JsonArray(),
    @SerializedName("answerType")
    val answerType: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("closedAt")
    val closedAt: DateTime? = null,
    @SerializedName("isDeleted")
    val isDeleted: Boolean = false,
    @SerializedName("isVoted")
    val isVoted: Boolean = false,
    @SerializedName("createdAt")
    val createdAt: DateTime? = null,
    @SerializedName("updatedAt")
    val updatedAt: DateTime? = null,
)
