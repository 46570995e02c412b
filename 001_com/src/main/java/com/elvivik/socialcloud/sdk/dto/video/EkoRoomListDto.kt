package com.elvivik.socialcloud.sdk.dto.video

import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import com.google.gson.annotations.SerializedName

/**
 * As with EkoRoomDto, a missing key leaves an empty list, while an explicit null leaves null.
 */
open class EkoRoomListDto(
    @SerializedName("rooms") val rooms: List<EkoRoomDto>? = emptyList(),
    @SerializedName("roomChildren") val roomChildren: List<EkoRoomDto>? = emptyList(),
    @SerializedName("roomModerations") val roomModerations: List<EkoRoomModerationDto>? = emptyList(),
    @SerializedName("users") val users: List<EkoUserDto>? = emptyList(),
    @SerializedName("files") val files: List<EkoFileDto>? = emptyList()
)
