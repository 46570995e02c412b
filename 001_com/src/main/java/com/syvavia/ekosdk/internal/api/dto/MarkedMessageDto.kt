package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.chat.data.marker.message.MessageMarkerDto
import com.google.gson.annotations.SerializedName

/**
 * Messages whose read or delivered counts moved, with their new counts.
 */
internal class MarkedMessageDto(
    @SerializedName("contentMarkers") val contentMarkers: List<MessageMarkerDto> = emptyList(),
)
