package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The other side of each of the current user's follows in one direction, with its status.
 */
class EkoFollowingIdsDto(
    @SerializedName("follows") val follows: List<FollowId>? = null
) {
    class FollowId(
        @SerializedName("userId") val userId: String? = null,
        @SerializedName("status") val status: String? = null
    )
}
