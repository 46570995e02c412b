/*
 * Gson fills these from the event's JSON by the @SerializedName keys; each field defaults to null
 * when its key is absent.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * The data of a live reaction event: the reactions sent together.
 */
class LiveReactionsDto(
    @SerializedName("reactions") val reactions: List<LiveReactionDto>? = null
) {
    /**
     * Who reacted, with which reaction name, to which referenced object, and when.
     */
    class LiveReactionDto(
        @SerializedName("referenceType") val referenceType: String? = null,
        @SerializedName("referenceId") val referenceId: String? = null,
        @SerializedName("reactionName") val reactionName: String? = null,
        @SerializedName("userId") val userId: String? = null,
        @SerializedName("occurredAt") val occurredAt: DateTime? = null
    )
}
