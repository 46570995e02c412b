package com.elvivik.socialcloud.sdk.dto.video

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One moderation label of a room: the detected category, the confidence threshold it passed and
 * when it was detected.
 */
data class EkoRoomModerationLabelDto(
    @SerializedName("category") val category: String? = null,
    @SerializedName("threshold") val threshold: Double? = null,
    @SerializedName("detectedAt") val detectedAt: Date? = null
)
