/*
 * Gson-mapped response pairing the "paging" token with the "results" room list.
 */
package com.elvivik.socialcloud.sdk.dto.video

import com.syvavia.ekosdk.internal.data.model.RoomQueryToken
import com.google.gson.annotations.SerializedName

data class EkoRoomQueryDto(
    @SerializedName("paging")
    val token: RoomQueryToken,

    @SerializedName("results")
    val result: RoomListDto
)
