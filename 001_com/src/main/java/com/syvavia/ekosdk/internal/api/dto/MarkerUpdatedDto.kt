package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.chat.data.marker.channel.ChannelMarkerDto
import com.google.gson.annotations.SerializedName

/**
 * The read and mention positions of user [userId] that moved, in channels of internal ids.
 */
internal class MarkerUpdatedDto(
    @SerializedName("userId") val userId: String = "",
    @SerializedName("channelMarkers") val channelMarkers: List<ChannelMarkerDto> = emptyList(),
)
