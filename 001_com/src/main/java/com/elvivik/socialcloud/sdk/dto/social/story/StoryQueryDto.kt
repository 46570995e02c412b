package com.elvivik.socialcloud.sdk.dto.social.story

import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto

/**
 * Stories with their creators and files, as a story event carries them; every list defaults to empty.
 */
class StoryQueryDto(
    @SerializedName("stories") val stories: List<StoryDto> = emptyList(),
    @SerializedName("users") val users: List<EkoUserDto> = emptyList(),
    @SerializedName("files") val files: List<EkoFileDto> = emptyList(),
)
