/*
 * Retrofit endpoints for follow and block requests, each answering with an Rx Single. Paged lists
 * take an optional limit and the token from the previous page.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.api.dto.EkoFollowingIdsDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Follows and blocks of the current user ("me") and the follow lists of any user. Every change
 * answers the follows it touched, with the counts and users they refer to.
 */
interface FollowApi {

    @GET("api/v4/me/followInfo")
    fun getMyFollowInfo(): Single<EkoFollowQueryDto>

    @GET("api/v4/users/{userId}/followInfo")
    fun getUserFollowInfo(@Path("userId") userId: String): Single<EkoFollowQueryDto>

    @POST("api/v4/me/following/{userId}")
    fun requestFollow(@Path("userId") userId: String): Single<EkoFollowQueryDto>

    /**
     * Unfollowing uses DELETE on the same path that requestFollow POSTs to.
     */
    @DELETE("api/v4/me/following/{userId}")
    fun unfollow(@Path("userId") userId: String): Single<EkoFollowQueryDto>

    /**
     * Accepting and declining both act on a follower entry of the current user, by POST and by
     * DELETE.
     */
    @POST("api/v4/me/followers/{userId}")
    fun acceptFollow(@Path("userId") userId: String): Single<EkoFollowQueryDto>

    @DELETE("api/v4/me/followers/{userId}")
    fun declineFollow(@Path("userId") userId: String): Single<EkoFollowQueryDto>

    /**
     * Retrofit omits any null query; encoded marks the bracketed names and the token as already
     * encoded, so they are sent unchanged.
     */
    @GET("api/v4/users/{userId}/following")
    fun getFollowings(
        @Path("userId") userId: String,
        @Query("status") status: String?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?
    ): Single<EkoFollowQueryDto>

    @GET("api/v4/users/{userId}/followers")
    fun getFollowers(
        @Path("userId") userId: String,
        @Query("status") status: String?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?
    ): Single<EkoFollowQueryDto>

    @POST("api/v4/me/user-blocks/{userId}")
    fun blockUser(@Path("userId") userId: String): Single<EkoFollowQueryDto>

    @DELETE("api/v4/me/user-blocks/{userId}")
    fun unblockUser(@Path("userId") userId: String): Single<EkoFollowQueryDto>

    /**
     * user-blocks lists the users the current user blocks; user-blockers, below, lists the users
     * who block the current user.
     */
    @GET("api/v4/me/user-blocks")
    fun getBlockedUsers(
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?
    ): Single<EkoFollowQueryDto>

    /**
     * BlockingUserSyncEngine pages this with limit 100, following each answer's next token.
     */
    @GET("api/v4/me/user-blockers")
    fun getBlockingUsers(
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?
    ): Single<EkoFollowQueryDto>

    /**
     * Each id is sent as its own userIds[] parameter; an empty list sends none.
     */
    @GET("api/v4/me/follower-ids")
    fun getMyFollowerIds(@Query("userIds[]") userIds: List<String>): Single<EkoFollowingIdsDto>

    /**
     * Takes no paging or filter and answers ids only.
     */
    @GET("api/v4/me/following-ids")
    fun getMyFollowingIds(): Single<EkoFollowingIdsDto>
}
