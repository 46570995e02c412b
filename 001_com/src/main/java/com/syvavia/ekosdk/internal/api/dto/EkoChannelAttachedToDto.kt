package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * What a channel belongs to: the post or the video stream it was created for, if any.
 */
data class EkoChannelAttachedToDto(
        @SerializedName("postId")
        val postId: String? = null,
        @SerializedName("videoStreamId")
        val videoStreamId: String? = null
)
