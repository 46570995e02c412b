package com.syvavia.ekosdk.internal.data.model

import com.google.gson.annotations.SerializedName

/**
 * The page tokens of a stream query answer; a null [next] means no later page.
 */
class EkoStreamQueryToken(
    @SerializedName("next") val next: String? = null,
    @SerializedName("previous") val previous: String? = null,
)
