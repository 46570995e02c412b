package com.elvivik.socialcloud.sdk.dto.video

import com.google.gson.annotations.SerializedName

/**
 * The part of a stream payload that post responses carry along.
 */
data class EkoStreamDto(
    @SerializedName("streamId")
    val streamId: String = "",
)
