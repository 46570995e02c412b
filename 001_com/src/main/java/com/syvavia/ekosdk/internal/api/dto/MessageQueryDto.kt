package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Messages with the sub-channels, users and files they refer to, and the token of the next page.
 */
class MessageQueryDto {
    @SerializedName("messages")
    var messages: List<EkoMessageDto> = emptyList()

    @SerializedName("messageFeeds")
    var subChannels: List<SubChannelDto> = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto> = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto> = emptyList()

    @SerializedName("paging")
    var paging: ChannelQueryDto.Paging? = null
}
