package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Comments with their authors and files; for a page of a query, the tokens of the pages before
 * (previous) and after (next) it.
 */
class EkoCommentAndUserListDto {
    @SerializedName("comments")
    var comments: List<EkoCommentDto> = emptyList()

    @SerializedName("users")
    var users: List<EkoUserDto> = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto> = emptyList()

    @SerializedName("paging")
    var token: EkoUserListDto.PageToken = EkoUserListDto.PageToken()
}
