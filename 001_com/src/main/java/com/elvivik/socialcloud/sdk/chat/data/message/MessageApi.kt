/*
 * Declares the HTTP endpoints for chat messages as a Retrofit interface covering create, read,
 * update, delete, pin, flag, query and search. Each method maps its arguments onto a path segment,
 * JSON body or query string and returns the decoded response as an RxJava Single.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CreateMessageRequest
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageUpdateDataRequest
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface MessageApi {

    @POST("api/v5/messages")
    fun createMessage(@Body request: CreateMessageRequest): Single<MessageQueryDto>

    @GET("api/v5/messages/{messageId}")
    fun getMessage(@Path("messageId") messageId: String): Single<MessageQueryDto>

    @PUT("api/v5/messages/{messageId}")
    fun updateMessage(@Path("messageId") messageId: String, @Body request: MessageUpdateDataRequest): Single<MessageQueryDto>

    @DELETE("api/v5/messages/{messageId}")
    fun deleteMessage(@Path("messageId") messageId: String): Single<MessageQueryDto>

    /**
     * Pin and unpin responses are decoded as ChannelQueryDto, not as message data.
     */
    @POST("api/v5/messages/{messageId}/pin")
    fun pinMessage(@Path("messageId") messageId: String): Single<ChannelQueryDto>

    @DELETE("api/v5/messages/{messageId}/pin")
    fun unpinMessage(@Path("messageId") messageId: String): Single<ChannelQueryDto>

    /**
     * Retrofit leaves a query parameter out when its argument is null, so callers pass only the
     * filters they need. Each list item becomes its own repeated key, such as
     * includeTags[]=a&includeTags[]=b. The options[...] values, dataType and around are marked
     * encoded, so Retrofit inserts them without percent-encoding.
     */
    @GET("api/v5/messages")
    fun queryMessages(
        @Query("messageFeedId") subChannelId: String? = null,
        @Query("filterByParentId") filterByParentId: Boolean? = null,
        @Query("parentId") parentId: String? = null,
        @Query("isDeleted") isDeleted: Boolean? = null,
        @Query("includeTags[]") tags: List<String>? = null,
        @Query("excludeTags[]") excludeTags: List<String>? = null,
        @Query("dataType", encoded = true) dataType: String? = null,
        @Query("options[around]", encoded = true) around: String? = null,
        @Query("options[skip]", encoded = true) skip: Int? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[sortBy]", encoded = true) sortBy: String? = null,
        @Query("options[token]", encoded = true) token: String? = null,
    ): Single<MessageQueryDto>

    /**
     * Unflag and flag share this path and differ by HTTP method; only flagging sends a body.
     */
    @DELETE("api/v5/messages/{messageId}/flags")
    fun unflagMessage(@Path("messageId") messageId: String): Single<MessageQueryDto>

    @POST("api/v5/messages/{messageId}/flags")
    fun flagMessage(@Path("messageId") messageId: String, @Body request: FlagContentRequest): Single<MessageQueryDto>
  
    /**
     * Returns a raw JsonObject rather than a typed DTO, leaving the caller to read the flag state
     * from its fields.
     */
    @GET("api/v5/messages/{messageId}/flags")
    fun isFlaggedByMe(@Path("messageId") messageId: String): Single<JsonObject>
  
    /**
     * Uses the v2 search path unlike the v5 message routes; only query is required, and paging has
     * limit and token but no skip or around.
     */
    @GET("api/v2/search/messages")
    fun searchMessages(
        @Query("query") query: String, @Query("exactMatch") exactMatch: Boolean? = null,
        @Query("channelId") channelId: String? = null, @Query("messageFeedId") messageFeedId: String? = null,
        @Query("userIds[]") userIds: List<String>? = null, @Query("tags[]") tags: List<String>? = null,
        @Query("types[]") types: List<String>? = null,
        @Query("sortBy") sortBy: String? = null, @Query("orderBy") orderBy: String? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[token]", encoded = true) token: String? = null,
    ): Single<MessageQueryDto>

}
