package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The data of a follow or block event: the changed follows, with the follow counts and users they
 * touch.
 */
class EkoFollowEventDto(
    @SerializedName("follows") val follows: List<EkoFollowDto>? = null,
    @SerializedName("followCounts") val followCounts: List<EkoFollowQueryDto.FollowCount>? = null,
    @SerializedName("users") val users: List<EkoUserDto>? = null,
    @SerializedName("files") val files: List<EkoFileDto>? = null
)
