/*
 * Holds the Gson-parsed response for one curated content topic: the topic itself plus the posts
 * and the users, communities, comments, polls, files and streams they refer to. toPostQueryDto
 * reshapes it into the post query form used elsewhere in the SDK, and it turns every absent list
 * into an empty one.
 */
package com.elvivik.socialcloud.sdk.dto.core.curatedcontent

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamDto
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityDto
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto
import com.syvavia.ekosdk.internal.api.dto.EkoPollDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON leaves its list null; note that children is read from "postChildren"
 * and streams from "videoStreamings".
 */
data class CuratedContentPoolDto(
    @SerializedName("topic")
    val topic: CuratedContentTopicDto,

    @SerializedName("posts")
    val posts: List<EkoPostDto>? = null,

    @SerializedName("postChildren")
    val children: List<EkoPostDto>? = null,

    @SerializedName("users")
    val users: List<EkoUserDto>? = null,

    @SerializedName("communities")
    val communities: List<EkoCommunityDto>? = null,

    @SerializedName("comments")
    val comments: List<EkoCommentDto>? = null,

    @SerializedName("polls")
    val polls: List<EkoPollDto>? = null,

    @SerializedName("files")
    val files: List<EkoFileDto>? = null,

    @SerializedName("videoStreamings")
    val streams: List<EkoStreamDto>? = null,
) {
    /**
     * Swaps each null list for an empty one so callers never check for null; for example, a
     * payload holding only "posts" and "users" yields six empty lists beside those two.
     */
    internal fun toPostQueryDto(): EkoPostQueryDto {
        return EkoPostQueryDto(
            posts = posts ?: emptyList(),
            children = children ?: emptyList(),
            users = users ?: emptyList(),
            communities = communities ?: emptyList(),
            comments = comments ?: emptyList(),
            polls = polls ?: emptyList(),
            files = files ?: emptyList(),
            streams = streams ?: emptyList(),
        )
    }
}
