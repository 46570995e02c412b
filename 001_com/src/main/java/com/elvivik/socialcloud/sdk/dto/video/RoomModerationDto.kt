/*
 * Gson-mapped moderation record tying a moderation id to a stream id, with optional lists of flag
 * and terminate labels and nullable creation and update timestamps.
 */
package com.elvivik.socialcloud.sdk.dto.video

import com.google.gson.annotations.SerializedName
import java.util.Date

data class RoomModerationDto (
    @SerializedName("moderationId") val moderationId: String,
    @SerializedName("streamId") val streamId: String,
    @SerializedName("flagLabels") val flagLabels: List<EkoRoomModerationLabelDto>? = null,
    @SerializedName("terminateLabels") val terminateLabels: List<EkoRoomModerationLabelDto>? = null,
    @SerializedName("createdAt") val createdAt: Date?,
    @SerializedName("updatedAt") val updatedAt: Date?
)
