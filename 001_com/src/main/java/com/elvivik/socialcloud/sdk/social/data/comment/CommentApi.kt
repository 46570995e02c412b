/*
 * Declares the REST endpoints for comments as a Retrofit interface; each call returns a Single
 * that issues one HTTP request when subscribed. The list GET takes its many query fields one by
 * one, and a default method unpacks a CommentQueryRequest into them so callers can pass a single
 * object. queryComments is only another name for that. Option and data type keys use bracketed
 * names marked encoded = true, so Retrofit percent-encodes neither those names nor their values.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentCreateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentDeclineRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for comments. Every call but delete and isFlaggedByMe answers with the comments
 * it concerns and their authors.
 */
internal interface CommentApi {
    /**
     * The answer holds the comment as the server stored it, and CommentRepository persists it over
     * the optimistic local copy with the same id.
     */
    @POST("api/v3/comments")
    fun createComment(@Body request: CommentCreateRequest): Single<EkoCommentAndUserListDto>

    @PUT("api/v3/comments/{commentId}")
    fun updateComment(@Path("commentId") commentId: String, @Body request: CommentUpdateRequest): Single<EkoCommentAndUserListDto>

    /**
     * Uses the v4 path, unlike the v3 calls around it; hardDelete is sent as the permanent flag.
     */
    @DELETE("api/v4/comments/{commentId}")
    fun deleteComment(@Path("commentId") commentId: String, @Query("permanent") hardDelete: Boolean): Single<EkoDeletionDto>

    /**
     * Retrofit leaves null arguments out of the URL, so each filter or option is sent only when
     * set. A dataTypes list repeats its bracketed key once per value, e.g. two types give two
     * dataTypes[values][] entries.
     */
    @GET("api/v3/comments")
    fun getComments(
        @Query("referenceId") referenceId: String,
        @Query("referenceType") referenceType: String,
        @Query("filterByParentId") filterByParentId: Boolean,
        @Query("parentId") parentId: String?,
        @Query("isDeleted") isDeleted: Boolean?,
        @Query("sortBy") sortBy: String?,
        @Query("dataTypes[values][]", encoded = true) dataTypes: List<String>?,
        @Query("dataTypes[matchType]", encoded = true) matchType: String?,
        @Query("options[type]", encoded = true) type: String?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[skip]", encoded = true) skip: Int?,
        @Query("options[token]", encoded = true) token: String?,
        @Query("options[limitFirst]", encoded = true) limitFirst: Int?,
        @Query("options[limitLast]", encoded = true) limitLast: Int?,
        @Query("options[lastPageToken]", encoded = true) lastPageToken: String?,
    ): Single<EkoCommentAndUserListDto>

    /** The request's fields as the query of the GET above. */
    fun getComments(request: CommentQueryRequest): Single<EkoCommentAndUserListDto> = request.run {
        // An absent attachment filter gives null data types and a null match type, which then drop
        // out of the query.
        getComments(
            referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortBy,
            attachmentFilter?.dataTypes, attachmentFilter?.matchType, options.type, options.limit, options.skip,
            options.token, options.limitFirst, options.limitLast, options.lastPageToken,
        )
    }

    fun queryComments(request: CommentQueryRequest): Single<EkoCommentAndUserListDto> = getComments(request)

    /**
     * Ids are sent as repeated commentIds[] keys. CommentRepository.fetchComment treats an answer
     * without the requested id as not found.
     */
    @GET("api/v3/comments/list")
    fun getCommentByIds(@Query("commentIds[]") commentIds: List<String>): Single<EkoCommentAndUserListDto>

    /**
     * The body always carries a reason and carries a description only for the Others reason, as
     * CommentRepository builds it.
     */
    @POST("api/v3/comments/{commentId}/flag")
    fun flagComment(@Path("commentId") commentId: String, @Body request: FlagContentRequest): Single<EkoCommentAndUserListDto>

    @DELETE("api/v3/comments/{commentId}/unflag")
    fun unflagComment(@Path("commentId") commentId: String): Single<EkoCommentAndUserListDto>

    /** `{"result": true}` when the current user flagged the comment. */
    @GET("api/v3/comments/{commentId}/isflagbyme")
    fun isFlaggedByMe(@Path("commentId") commentId: String): Single<JsonObject>

    /**
     * Like decline below, this answers with the comment in its new state, which the repository
     * stores before updating post comment counts.
     */
    @POST("api/v3/comments/{commentId}/approve")
    fun approveComment(@Path("commentId") commentId: String): Single<EkoCommentAndUserListDto>

    @POST("api/v3/comments/{commentId}/decline")
    fun declineComment(@Path("commentId") commentId: String, @Body request: CommentDeclineRequest): Single<EkoCommentAndUserListDto>

    /** The comments of a community waiting for review; dates are yyyy-MM-dd read in timeZone. */
    @GET("api/v3/communities/{communityId}/comments/reviewing")
    fun getCommentReviewQueue(
        @Path("communityId") communityId: String,
        @Query("postId") postId: String?,
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?,
        @Query("timeZone") timeZone: String?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoCommentAndUserListDto>
}
