package com.elvivik.socialcloud.sdk.dto.video

import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import com.google.gson.annotations.SerializedName

/**
 * As with RoomDto, a missing key leaves an empty list, while an explicit null leaves null.
 */
open class RoomListDto(
    @SerializedName("rooms") val rooms: List<RoomDto>? = emptyList(),
    @SerializedName("roomChildren") val roomChildren: List<RoomDto>? = emptyList(),
    @SerializedName("roomModerations") val roomModerations: List<RoomModerationDto>? = emptyList(),
    @SerializedName("users") val users: List<EkoUserDto>? = emptyList(),
    @SerializedName("files") val files: List<EkoFileDto>? = emptyList()
)
