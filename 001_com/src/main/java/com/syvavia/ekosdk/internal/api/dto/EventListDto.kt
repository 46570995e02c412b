package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Events with the users and files they refer to, and the tokens of the pages beside this one.
 */
internal class EventListDto {
    @SerializedName("events")
    var events: List<EventDto>? = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto>? = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto>? = emptyList()

    @SerializedName("paging")
    var paging: ChannelQueryDto.Paging? = null
}
