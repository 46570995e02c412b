package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * A page of community categories, the files of their avatars, and the tokens of the pages beside it.
 */
class CommunityCategoryQueryDto {
    @SerializedName("categories")
    var results: List<EkoCommunityCategoryDto> = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto> = emptyList()

    @SerializedName("paging")
    var token: ChannelQueryDto.Paging? = null
}
