/*
 * Declares the HTTP endpoints for posts: single-post reads and writes, moderation actions, and the
 * feeds and searches that list posts page by page. Most calls answer with an EkoPostQueryDto.
 * Deletion answers with a deletion DTO, and the for-you feed answers with its own response type.
 * The API version in each path differs from endpoint to endpoint, so every path has to stay as
 * written.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.dto.ForYouFeedResponseDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for posts and feeds. Every call answers with the posts it concerns and what they
 * refer to (users, files, child posts).
 */
internal interface PostApi {
    /**
     * Creating and updating use v4 paths, while reading, moderating and flagging use v3.
     */
    @POST("api/v4/posts")
    fun createPost(@Body request: PostCreateRequest): Single<EkoPostQueryDto>

    @GET("api/v3/posts/{postId}")
    fun getPost(@Path("postId") postId: String): Single<EkoPostQueryDto>

    /**
     * Retrofit sends one postIds[] parameter for each id in the list.
     */
    @GET("api/v3/posts/list")
    fun getPosts(@Query("postIds[]") postIds: List<String>): Single<EkoPostQueryDto>

    @PUT("api/v4/posts/{postId}")
    fun updatePost(@Path("postId") postId: String, @Body request: PostUpdateRequest): Single<EkoPostQueryDto>

    /**
     * hardDelete travels as the permanent query flag.
     */
    @DELETE("api/v4/posts/{postId}")
    fun deletePost(@Path("postId") postId: String, @Query("permanent") hardDelete: Boolean): Single<EkoDeletionDto>

    @POST("api/v3/posts/{postId}/approve")
    fun approvePost(@Path("postId") postId: String): Single<EkoPostQueryDto>

    @POST("api/v3/posts/{postId}/decline")
    fun declinePost(@Path("postId") postId: String): Single<EkoPostQueryDto>

    @POST("api/v3/posts/{postId}/flag")
    fun flagPost(@Path("postId") postId: String): Single<EkoPostQueryDto>

    /**
     * Unflagging is a DELETE on its own unflag path, not on the flag path.
     */
    @DELETE("api/v3/posts/{postId}/unflag")
    fun unflagPost(@Path("postId") postId: String): Single<EkoPostQueryDto>

    /**
     * A community's feed; feedType picks the published, reviewing or declined posts.
     */
    @GET("api/v4/posts")
    fun queryPosts(
        @Query("targetType") targetType: String,
        @Query("targetId") targetId: String,
        @Query("feedType") feedType: String?,
        @Query("sortBy") sortBy: String?,
        @Query("isDeleted") isDeleted: Boolean?,
        @Query("dataTypes[]") dataTypes: List<String>?,
        @Query("matchingOnlyParentPost") matchingOnlyParentPost: Boolean?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoPostQueryDto>

    /**
     * With encoded = true, Retrofit sends the options[...] names and values without
     * percent-encoding them. feedSources[] and dataTypes[] repeat once for each entry.
     */
    @GET("api/v4/user-feeds/{userId}")
    fun getUserFeed(
        @Path("userId") userId: String,
        @Query("sortBy") sortBy: String?,
        @Query("isDeleted") isDeleted: Boolean?,
        @Query("dataTypes[]") dataTypes: List<String>?,
        @Query("feedSources[]") feedSources: List<String>?,
        @Query("matchingOnlyParentPost") matchingOnlyParentPost: Boolean?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoPostQueryDto>

    /**
     * The global feed pages with the same options[limit] and options[token] pair as the other
     * feeds.
     */
    @GET("api/v4/me/global-feeds")
    fun getGlobalFeed(
        @Query("dataTypes[]") dataTypes: List<String>?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoPostQueryDto>

    /**
     * The v5 feed takes plain limit and token names instead of the options[...] form, so its
     * cursor has to be passed here.
     */
    @GET("api/v5/me/global-feeds")
    fun getCustomRankingFeed(
        @Query("dataTypes[]") dataTypes: List<String>?,
        @Query("limit") limit: Int?,
        @Query("token") token: String?,
    ): Single<EkoPostQueryDto>

    /**
     * Pages only by cursor, with no limit. A null cursor sends no parameter.
     */
    @GET("api/v1/me/for-you-feed")
    fun getForYouFeed(@Query("cursor") cursor: String?): Single<ForYouFeedResponseDto>

    /**
     * Each hashtag is sent as its own hashtags[] parameter.
     */
    @GET("api/v1/search/posts")
    fun searchPostsByHashtag(
        @Query("hashtags[]") hashtags: List<String>,
        @Query("dataTypes[]") dataTypes: List<String>?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoPostQueryDto>

    /**
     * targetType, targetId and the other optional filters are left out of the request when null.
     */
    @GET("api/v1/semantic-search/posts")
    fun semanticSearchPosts(
        @Query("query") query: String,
        @Query("targetType") targetType: String?,
        @Query("targetId") targetId: String?,
        @Query("dataTypes[]") dataTypes: List<String>?,
        @Query("matchingOnlyParentPost") matchingOnlyParentPost: Boolean?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoPostQueryDto>
}
