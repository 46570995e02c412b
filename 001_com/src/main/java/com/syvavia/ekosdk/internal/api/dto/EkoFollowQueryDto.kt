package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Follows with the follow counts, users and files they refer to; for a page of a list, the tokens
 * of the pages around it.
 */
class EkoFollowQueryDto(
    @SerializedName("follows") val follows: List<EkoFollowDto> = emptyList(),
    @SerializedName("followCounts") val followCounts: List<FollowCount>? = null,
    @SerializedName("users") val users: List<EkoUserDto>? = null,
    @SerializedName("files") val files: List<EkoFileDto>? = null,
    @SerializedName("paging") val paging: Paging? = null
) {
    class FollowCount(
        @SerializedName("userId") val userId: String,
        @SerializedName("followerCount") val followerCount: Int = 0,
        @SerializedName("followingCount") val followingCount: Int = 0,
        @SerializedName("pendingCount") val pendingCount: Int = 0
    )

    class Paging(
        @SerializedName("next") val next: String? = null,
        @SerializedName("previous") val previous: String? = null
    )
}
