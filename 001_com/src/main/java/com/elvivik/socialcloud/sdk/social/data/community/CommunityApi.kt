/*
 * Declares the REST endpoints for communities, members, roles, bans and join requests as a
 * Retrofit interface; each call returns a Single that issues one request when subscribed.
 * Community, membership, role and ban calls all answer with the same list shape. Join request
 * calls use v4 paths and their own answer types. Several bodies are untyped maps handed to the
 * configured converter, so the keys they must hold are set by the callers, not by this interface.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.dto.community.JoinRequestActionDto
import com.elvivik.socialcloud.sdk.dto.community.JoinRequestListDto
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityCreateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityUpdateRequest
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for communities, their members and join requests. Each community call answers
 * with the communities it touched, the memberships in them and the users these name.
 */
interface CommunityApi {
    @POST("api/v3/communities")
    fun createCommunity(@Body request: CommunityCreateRequest): Single<CommunityListQueryDto>

    @PUT("api/v3/communities/{communityId}")
    fun updateCommunity(@Path("communityId") communityId: String, @Body request: CommunityUpdateRequest): Single<CommunityListQueryDto>

    @GET("api/v3/communities/{communityId}")
    fun getCommunity(@Path("communityId") communityId: String): Single<CommunityListQueryDto>

    /**
     * Deletion answers with the same list shape as the other community calls rather than an empty
     * body.
     */
    @DELETE("api/v3/communities/{communityId}")
    fun deleteCommunity(@Path("communityId") communityId: String): Single<CommunityListQueryDto>

    /**
     * Unlike the comment query, these bracketed keys are not marked encoded, so Retrofit
     * percent-encodes the brackets. Null arguments drop out of the URL.
     */
    @GET("api/v3/communities")
    fun queryCommunities(
        @Query("keyword") keyword: String?,
        @Query("categoryId") categoryId: String?,
        @Query("filter") filter: String?,
        @Query("sortBy") sortBy: String?,
        @Query("isDeleted") isDeleted: Boolean?,
        @Query("options[limit]") limit: Int?,
        @Query("options[token]") token: String?,
    ): Single<CommunityListQueryDto>

    /**
     * Only a limit is sent; this call and the trending one below take no page token.
     */
    @GET("api/v3/communities/recommended")
    fun getRecommendedCommunities(@Query("options[limit]") limit: Int?): Single<CommunityListQueryDto>

    @GET("api/v3/communities/top-trending")
    fun getTrendingCommunities(@Query("options[limit]") limit: Int?): Single<CommunityListQueryDto>

    @POST("api/v3/communities/{communityId}/join")
    fun joinCommunity(@Path("communityId") communityId: String): Single<CommunityListQueryDto>

    @DELETE("api/v3/communities/{communityId}/leave")
    fun leaveCommunity(@Path("communityId") communityId: String): Single<CommunityListQueryDto>

    /**
     * List filters repeat their bracketed key once per value, e.g. roles [a, b] sends one roles[]
     * entry for a and one for b.
     */
    @GET("api/v3/communities/{communityId}/users")
    fun queryCommunityUsers(
        @Path("communityId") communityId: String,
        @Query("memberships[]") memberships: List<String>?,
        @Query("roles[]") roles: List<String>?,
        @Query("search") search: String?,
        @Query("sortBy") sortBy: String?,
        @Query("options[limit]") limit: Int?,
        @Query("options[token]") token: String?,
    ): Single<CommunityListQueryDto>

    @POST("api/v3/communities/{communityId}/users")
    fun addUsers(@Path("communityId") communityId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<CommunityListQueryDto>

    /**
     * Users to remove go in the query string as repeated userIds[] keys, since this DELETE
     * declares no body.
     */
    @DELETE("api/v3/communities/{communityId}/users")
    fun removeUsers(@Path("communityId") communityId: String, @Query("userIds[]") userIds: List<String>): Single<CommunityListQueryDto>

    @POST("api/v3/communities/{communityId}/users/roles")
    fun addRoles(@Path("communityId") communityId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<CommunityListQueryDto>

    /**
     * Roles and users are both repeated query keys here, while adding roles sends them as a map
     * body.
     */
    @DELETE("api/v3/communities/{communityId}/users/roles")
    fun removeRoles(
        @Path("communityId") communityId: String,
        @Query("roles[]") roles: List<String>,
        @Query("userIds[]") userIds: List<String>,
    ): Single<CommunityListQueryDto>

    /**
     * Ban and unban are both PUTs with map bodies, answering with the community list shape.
     */
    @PUT("api/v3/communities/{communityId}/users/ban")
    fun banUsers(@Path("communityId") communityId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<CommunityListQueryDto>

    @PUT("api/v3/communities/{communityId}/users/unban")
    fun unbanUsers(@Path("communityId") communityId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<CommunityListQueryDto>

    /**
     * Asks for the current user's join requests across several communities at once, with one
     * repeated communityIds[] key per id.
     */
    @GET("api/v4/communities/join/me")
    fun getMyJoinRequests(@Query("communityIds[]") communityIds: List<String>): Single<JoinRequestListDto>

    /**
     * Approve and decline answer with a join request action shape rather than the community list.
     */
    @PUT("api/v4/communities/{communityId}/join/approve")
    fun approveJoinRequest(@Path("communityId") communityId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<JoinRequestActionDto>

    @PUT("api/v4/communities/{communityId}/join/decline")
    fun declineJoinRequest(@Path("communityId") communityId: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Single<JoinRequestActionDto>
}
