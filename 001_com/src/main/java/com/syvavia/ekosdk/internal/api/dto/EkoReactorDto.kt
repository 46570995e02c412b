package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Who reacted last and with which reaction.
 */
data class EkoReactorDto(
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("reactionName")
    val reactionName: String = "",
    @SerializedName("createdAt")
    val createdAt: org.joda.time.DateTime? = null,
)
