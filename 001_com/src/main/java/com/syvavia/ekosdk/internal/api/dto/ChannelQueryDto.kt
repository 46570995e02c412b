package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Channels with the current user's memberships in them, the users and files they refer to, and the
 * tokens of the pages beside this one.
 */
class ChannelQueryDto {
    @SerializedName("channels")
    var channelDtoList: List<EkoChannelDto> = emptyList()

    @SerializedName("channelUsers")
    var channelMembershipDtoList: List<EkoChannelMembershipDto> = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto> = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto> = emptyList()

    @SerializedName("paging")
    var paging: Paging? = null

    class Paging(
        @SerializedName("next") val next: String? = null,
        @SerializedName("previous") val previous: String? = null,
    )
}
