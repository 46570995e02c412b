package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Streams arrive under the videoStreamings key; every list defaults to empty.
 */
open class EkoStreamListDto(
    @SerializedName("videoStreamings")
    val streams: List<EkoStreamDto> = emptyList(),
    val users: List<EkoUserDto> = emptyList(),
    val files: List<EkoFileDto> = emptyList()
)
