package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * A page of reactions on one reference, the users who made them and the tokens of the pages
 * beside it.
 */
class EkoReactionQueryDto {
    @SerializedName("reactions")
    var reactions: List<EkoReactionDto> = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto> = emptyList()

    @SerializedName("paging")
    var paging: ChannelQueryDto.Paging? = null
}

data class EkoReactionDto(
    @SerializedName("reactionId") val reactionId: String = "",
    @SerializedName("referenceType") val referenceType: String = "",
    @SerializedName("referenceId") val referenceId: String = "",
    @SerializedName("reactionName") val reactionName: String = "",
    @SerializedName("userId") val userId: String = "",
    @SerializedName("createdAt") val createdAt: DateTime? = null,
)
