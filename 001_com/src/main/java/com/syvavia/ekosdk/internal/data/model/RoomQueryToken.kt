package com.syvavia.ekosdk.internal.data.model

import com.google.gson.annotations.SerializedName

/**
 * The page tokens of a room query answer; a null [next] means no later page.
 */
class RoomQueryToken(
    @SerializedName("next") val next: String? = null,
    @SerializedName("previous") val previous: String? = null,
)
