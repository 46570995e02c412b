package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * A list of users with the files they refer to, and for a page of a query the tokens of the pages
 * around it.
 */
class EkoUserListDto {
    @SerializedName("users")
    var users: List<EkoUserDto> = emptyList()

    @SerializedName("files")
    var files: List<EkoFileDto> = emptyList()

    @SerializedName("token")
    var token: PageToken? = null

    class PageToken(
        @SerializedName("next") val next: String? = null,
        @SerializedName("previous") val previous: String? = null
    )
}
