package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * The follow of user [from] toward user [to]; status is an AmityFollowStatus apiKey.
 */
class EkoFollowDto(
    @SerializedName("from") val from: String? = null,
    @SerializedName("to") val to: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null
)
