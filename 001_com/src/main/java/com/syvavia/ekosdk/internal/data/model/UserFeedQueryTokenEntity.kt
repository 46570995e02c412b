package com.syvavia.ekosdk.internal.data.model

import com.google.gson.annotations.SerializedName

/**
 * The paging tokens of a feed response: the pages after and before the one returned.
 */
data class UserFeedQueryTokenEntity(
    @SerializedName("next")
    val next: String? = null,
    @SerializedName("previous")
    val previous: String? = null,
)
