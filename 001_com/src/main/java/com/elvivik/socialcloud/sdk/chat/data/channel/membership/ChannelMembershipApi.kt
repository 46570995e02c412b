package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the members of a channel. Calls that change members answer with the changed
 * memberships.
 */
interface ChannelMembershipApi {

    /**
     * "muted" among memberships asks for muted members too; list parameters are sent once per
     * element under their "[]" name.
     */
    @GET("api/v3/channels/{channelId}/users")
    fun queryChannelMembers(
        @Path("channelId") channelId: String,
        @Query("keyword") keyword: String? = null,
        @Query("roles[]") roles: List<String>? = null,
        @Query("memberships[]") memberships: List<String>? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("searchBy[]") searchBy: List<String>? = null,
        @Query("isDeleted") isDeleted: Boolean? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[token]", encoded = true) token: String? = null
    ): Single<ChannelMembershipQueryDto>

    @POST("api/v3/channels/{channelId}/users")
    fun addChannelMembers(@Path("channelId") channelId: String, @Body request: Request): Single<ChannelMembershipQueryDto>

    @DELETE("api/v3/channels/{channelId}/users")
    fun removeChannelMembers(
        @Path("channelId") channelId: String,
        @Query("userIds[]") userIds: List<String>
    ): Single<ChannelMembershipQueryDto>

    @POST("api/v3/channels/{channelId}/users/roles")
    fun assignChannelRole(@Path("channelId") channelId: String, @Body request: Request): Single<ChannelMembershipQueryDto>

    @DELETE("api/v3/channels/{channelId}/users/roles")
    fun unassignChannelRole(
        @Path("channelId") channelId: String,
        @Query("role") role: String,
        @Query("userIds[]") userIds: List<String>
    ): Single<ChannelMembershipQueryDto>

    @PUT("api/v3/channels/{channelId}/users/ban")
    fun banChannelMembers(@Path("channelId") channelId: String, @Body request: Request): Single<ChannelMembershipQueryDto>

    @PUT("api/v3/channels/{channelId}/users/unban")
    fun unbanChannelMembers(@Path("channelId") channelId: String, @Body request: Request): Single<ChannelMembershipQueryDto>

    @PUT("api/v3/channels/{channelId}/users/mute")
    fun muteChannelMembers(@Path("channelId") channelId: String, @Body request: Request): Single<JsonObject>

    @PUT("api/v3/channels/{channelId}/mute")
    fun muteChannel(@Path("channelId") channelId: String, @Body request: Request): Single<JsonObject>

    /**
     * The body of the member changes: the users, and the role or the mute period in milliseconds
     * (0 ends a mute) where the call takes one.
     */
    class Request(
        @SerializedName("userIds") val userIds: List<String>? = null,
        @SerializedName("role") val role: String? = null,
        @SerializedName("mutePeriod") val mutePeriod: Long? = null
    )
}
