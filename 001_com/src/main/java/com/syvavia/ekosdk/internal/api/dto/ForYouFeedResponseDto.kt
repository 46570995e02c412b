package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A page of the personalised feed: its posts with what they refer to, the cursor of the next page
 * with the snapshot's expiry, and per post id the context the feed gives for it.
 */
data class ForYouFeedResponseDto(
    @SerializedName("posts")
    val posts: List<EkoPostDto> = listOf(),
    @SerializedName("postChildren")
    val postChildren: List<EkoPostDto> = listOf(),
    @SerializedName("users")
    val users: List<EkoUserDto> = listOf(),
    @SerializedName("files")
    val files: List<EkoFileDto> = listOf(),
    @SerializedName("paging")
    val paging: ForYouFeedPagingDto? = null,
    @SerializedName("feedMetadata")
    val feedMetadata: Map<String, JsonObject> = mapOf(),
)

/**
 * The cursor of the next page and when the snapshot it points into expires (ISO-8601).
 */
data class ForYouFeedPagingDto(
    @SerializedName("next")
    val next: String? = null,
    @SerializedName("expired_at")
    val expiredAt: String? = null,
)
