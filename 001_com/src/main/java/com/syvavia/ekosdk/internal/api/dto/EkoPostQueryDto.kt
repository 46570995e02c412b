/*
 * Carries one post-query response: the matching posts, the records they refer to (comments, users,
 * files, communities, polls, streams, products and more) and the paging token for the next
 * request. Gson maps each JSON key named in @SerializedName to its property, so children and
 * streams are read from postChildren and videoStreamings.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamDto
import com.elvivik.socialcloud.sdk.dto.video.RoomDto
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityProductTag
import com.syvavia.ekosdk.internal.data.model.UserFeedQueryTokenEntity
import com.google.gson.annotations.SerializedName

internal data class EkoPostQueryDto(
    @SerializedName("posts")
    val posts: @JvmSuppressWildcards List<EkoPostDto> = listOf(),
    @SerializedName("comments")
    val comments: @JvmSuppressWildcards List<EkoCommentDto> = listOf(),
    @SerializedName("users")
    val users: List<EkoUserDto> = listOf(),
    @SerializedName("paging")
    val paging: UserFeedQueryTokenEntity = UserFeedQueryTokenEntity(),
    @SerializedName("postChildren")
    val children: @JvmSuppressWildcards List<EkoPostDto> = listOf(),
    @SerializedName("files")
    val files: @JvmSuppressWildcards List<EkoFileDto> = listOf(),
    @SerializedName("communities")
    val communities: @JvmSuppressWildcards List<EkoCommunityDto> = listOf(),
    @SerializedName("categories")
    val categories: @JvmSuppressWildcards List<EkoCommunityCategoryDto> = listOf(),
    @SerializedName("communityUsers")
    val communityUsers: @JvmSuppressWildcards List<EkoCommunityMembershipDto> = listOf(),
    @SerializedName("feeds")
    val feeds: @JvmSuppressWildcards List<EkoFeedDto> = listOf(),
    @SerializedName("videoStreamings")
    val streams: @JvmSuppressWildcards List<EkoStreamDto> = listOf(),
    @SerializedName("polls")
    val polls: @JvmSuppressWildcards List<EkoPollDto> = listOf(),
    @SerializedName("rooms")
    val rooms: @JvmSuppressWildcards List<RoomDto> = listOf(),
    @SerializedName("events")
    val events: @JvmSuppressWildcards List<EventDto> = listOf(),
    @SerializedName("reactor")
    val reactor: EkoReactorDto? = null,
    @SerializedName("products")
    val products: @JvmSuppressWildcards List<ProductDto> = listOf(),
    @SerializedName("productTags")
    val productTags: @JvmSuppressWildcards List<AmityProductTag.Media>? = null,
    @SerializedName("pinnedProduct")
    val pinnedProduct: ProductDto? = null,
)
