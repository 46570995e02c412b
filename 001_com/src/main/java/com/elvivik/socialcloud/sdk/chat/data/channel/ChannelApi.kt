/*
 * Declares the Retrofit HTTP endpoints for channels, each returning an RxJava Single that emits
 * one parsed body or an error once subscribed. Create, update, get, join, leave, query, list and
 * search return ChannelQueryDto. Marking channels seen and archive changes return a raw
 * JsonObject, and listing archives returns ChannelArchiveQueryDto.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.ChannelUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelsReadRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateChannelRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateConversationWithUserIdsRequest
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelApi {
    @POST("api/v3/channels")
    fun createChannel(@Body request: CreateChannelRequest): Single<ChannelQueryDto>

    @POST("api/v3/channels/conversation")
    fun createConversationChannel(@Body request: CreateConversationWithUserIdsRequest): Single<ChannelQueryDto>

    @PUT("api/v3/channels/{channelId}")
    fun updateChannel(
        @Path("channelId") channelId: String,
        @Body request: ChannelUpdateRequest
    ): Single<ChannelQueryDto>

    @GET("api/v3/channels/{channelId}")
    fun getChannel(
        @Path("channelId") channelId: String
    ): Single<ChannelQueryDto>

    @POST("api/v3/channels/{channelId}/join")
    fun joinChannel(
        @Path("channelId") channelId: String
    ): Single<ChannelQueryDto>

    /**
     * Leaving is a DELETE on the leave path and still returns the channel payload.
     */
    @DELETE("api/v3/channels/{channelId}/leave")
    fun leaveChannel(
        @Path("channelId") channelId: String
    ): Single<ChannelQueryDto>

    /**
     * Retrofit omits null query parameters, so only the filters supplied are sent, and list values
     * repeat the key, so tags [a, b] become tags[]=a&tags[]=b. With encoded = true, the bracketed
     * option keys and their values are not percent-encoded again, so a token must already be
     * URL-safe.
     */
    @GET("api/v3/channels")
    fun queryChannels(
        @Query("tags[]") tags: List<String>? = null,
        @Query("excludeTags[]") excludeTags: List<String>? = null,
        @Query("types[]") types: List<String>? = null,
        @Query("filter") filter: String? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("isDeleted") isDeleted: Boolean? = null,
        @Query("excludeArchives") excludeArchives: Boolean? = null,
        @Query("keyword") keyword: String? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[token]", encoded = true) token: String? = null
    ): Single<ChannelQueryDto>

    /**
     * Fetches several channels in one call by repeating channelIds[] for each id.
     */
    @GET("api/v3/channels/list")
    fun getChannels(
        @Query("channelIds[]") channelIds: List<String>
    ): Single<ChannelQueryDto>

    @POST("api/v3/channels/seen")
    fun bulkMarkSeen(
        @Body channels: ChannelsReadRequest
    ): Single<JsonObject>

    /**
     * Archive calls use the v1 archives path. POST adds the channel to the archive, and DELETE on
     * the same path removes it.
     */
    @POST("api/v1/archives/channels/{channelId}")
    fun archiveChannel(
        @Path("channelId") channelId: String
    ): Single<JsonObject>

    @DELETE("api/v1/archives/channels/{channelId}")
    fun unarchiveChannel(
        @Path("channelId") channelId: String
    ): Single<JsonObject>

    @GET("api/v1/archives/channels")
    fun getArchivedChannelIds(): Single<ChannelArchiveQueryDto>

    /**
     * Uses the same null-omitting and encoded option keys as queryChannels, under the v2 search
     * path with query, exact-match and member-only filters.
     */
    @GET("api/v2/search/channels")
    fun searchChannels(
        @Query("query") query: String? = null,
        @Query("exactMatch") exactMatch: Boolean? = null,
        @Query("isMemberOnly") isMemberOnly: Boolean? = null,
        @Query("types[]") types: List<String>? = null,
        @Query("tags[]") tags: List<String>? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("orderBy") orderBy: String? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[token]", encoded = true) token: String? = null
    ): Single<ChannelQueryDto>
}
