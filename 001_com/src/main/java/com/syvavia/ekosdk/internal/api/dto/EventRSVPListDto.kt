package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * RSVPs with the events, users and files they refer to, and the tokens of the pages beside this one.
 */
internal class EventRSVPListDto {
    @SerializedName("rsvps")
    var rsvps: List<EventRSVPDto>? = emptyList()

    @SerializedName("events")
    var events: List<EventDto>? = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto>? = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto>? = emptyList()

    @SerializedName("paging")
    var paging: ChannelQueryDto.Paging? = null
}
