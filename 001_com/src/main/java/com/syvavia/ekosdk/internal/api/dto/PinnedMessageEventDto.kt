/*
 * Groups a pinned-message event's channel id and message, both nullable, with the related users
 * and files, whose lists default to empty.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

internal data class PinnedMessageEventDto(
        @SerializedName("channelId") val channelId: String? = null,
        @SerializedName("pinnedMessage") val pinnedMessage: PinnedMessageDto? = null,
        @SerializedName("users") val users: List<EkoUserDto> = emptyList(),
        @SerializedName("files") val files: List<EkoFileDto> = emptyList()
)
