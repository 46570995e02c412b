/*
 * Carries a page of streams together with the users and files sent with them in one JSON payload.
 */
package com.elvivik.socialcloud.sdk.dto.video

import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto

/**
 * Each list is empty when its argument is left out.
 */
open class EkoStreamListDto(
    @SerializedName("videoStreamings")
    val streams: List<EkoStreamDto> = emptyList(),
    val users: List<EkoUserDto> = emptyList(),
    val files: List<EkoFileDto> = emptyList()
)
