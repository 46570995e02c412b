package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Communities, the current user's or the queried memberships in them, their categories, and the
 * users and files these refer to, with the tokens of the pages beside this one.
 */
class CommunityListQueryDto {
    @SerializedName("communities")
    var communities: List<EkoCommunityDto>? = emptyList()

    @SerializedName("communityUsers")
    var communityUsers: List<EkoCommunityMembershipDto>? = emptyList()

    @SerializedName("categories")
    var categories: List<EkoCommunityCategoryDto>? = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto>? = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto>? = emptyList()

    @SerializedName("paging")
    var paging: ChannelQueryDto.Paging? = null
}
