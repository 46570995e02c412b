package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Channel memberships with the users and files they refer to, and the tokens of the pages beside
 * this one.
 */
class ChannelMembershipQueryDto(
    @SerializedName("channelUsers") val channelMembershipDtoList: List<EkoChannelMembershipDto>? = null,
    @SerializedName("users") val users: List<EkoUserDto>? = null,
    @SerializedName("files") val files: List<EkoFileDto>? = null,
    @SerializedName("paging") val token: Paging? = null
) {
    class Paging(
        @SerializedName("next") val next: String? = null,
        @SerializedName("previous") val previous: String? = null
    )
}
