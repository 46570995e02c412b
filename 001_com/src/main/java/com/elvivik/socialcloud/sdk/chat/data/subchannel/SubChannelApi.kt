/*
 * Retrofit definitions of the sub-channel endpoints. Every call, including delete, answers with a
 * MessageQueryDto, so MessageQueryPersister can store whatever the answer carries.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel

import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Sub-channels are the server's message feeds; answers carry them under messageFeeds.
 */
internal interface SubChannelApi {

    /**
     * A sub-channel is created under a channel, addressed by the channel id in the path.
     */
    @POST("api/v5/message-feeds/channel/{channelId}")
    fun createSubChannel(@Path("channelId") channelId: String, @Body request: SubChannelRequest): Single<MessageQueryDto>

    @GET("api/v5/message-feeds/{subChannelId}")
    fun getSubChannel(@Path("subChannelId") subChannelId: String): Single<MessageQueryDto>

    @PUT("api/v5/message-feeds/{subChannelId}")
    fun updateSubChannel(@Path("subChannelId") subChannelId: String, @Body request: SubChannelRequest): Single<MessageQueryDto>

    /**
     * permanent set to true asks for a hard delete, and SubChannelRepository then also removes the
     * local copy.
     */
    @DELETE("api/v5/message-feeds/{subChannelId}")
    fun deleteSubChannel(@Path("subChannelId") subChannelId: String, @Query("permanent") permanent: Boolean): Single<MessageQueryDto>

    /**
     * The page options are sent as options[limit] and options[token]. encoded = true makes
     * Retrofit pass them on without encoding them again. A null limit or token is left out of the
     * URL.
     */
    @GET("api/v5/message-feeds/channel/{channelId}")
    fun querySubChannels(
        @Path("channelId") channelId: String,
        @Query("excludeDefaultMessageFeed") excludeDefault: Boolean,
        @Query("isDeleted") isDeleted: Boolean,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[token]", encoded = true) token: String? = null,
    ): Single<MessageQueryDto>
}

/**
 * The JSON body is {"name": ...}, used by both create and update.
 */
internal class SubChannelRequest(@SerializedName("name") val name: String)
