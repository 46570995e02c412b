/*
 * Declares the Retrofit calls for users. All of them except isFlaggedByMe return an
 * EkoUserListDto, whose users and files lists are the shape UserQueryPersister stores.
 */
package com.elvivik.socialcloud.sdk.core.data.user

import com.elvivik.socialcloud.sdk.dto.core.user.UserFlagByMeDto
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.api.socket.request.FlagUserRequest
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface UserApi {

    @GET("api/v3/users/{userId}")
    fun getUser(@Path("userId") userId: String): Single<EkoUserListDto>

    /**
     * The body is a raw JSON object, so only the fields the caller puts in it are sent. The path
     * holds no user id.
     */
    @PUT("api/v3/users")
    fun updateUser(@Body request: JsonObject): Single<EkoUserListDto>

    /**
     * Each id is sent as a repeated userIds[] query parameter.
     */
    @GET("api/v3/users/list")
    fun getUsersByIds(@Query("userIds[]") userIds: List<String>): Single<EkoUserListDto>

    /**
     * Retrofit leaves out query parameters whose value is null. limit and token are marked
     * encoded, so the brackets in their names are not escaped.
     */
    @GET("api/v3/users")
    fun getUsers(
        @Query("keyword") keyword: String?,
        @Query("matchType") matchType: String?,
        @Query("sortBy") sortBy: String?,
        @Query("searchBy[]") searchBy: List<String>?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?
    ): Single<EkoUserListDto>

    @POST("api/v3/users/{userId}/flag")
    fun flagUser(@Path("userId") userId: String, @Body request: FlagUserRequest): Single<EkoUserListDto>

    /**
     * A null reportType leaves the query parameter out.
     */
    @DELETE("api/v3/users/{userId}/flag")
    fun unflagUser(@Path("userId") userId: String, @Query("reportType") reportType: String?): Single<EkoUserListDto>

    @GET("api/v3/users/{userId}/isFlagByMe")
    fun isFlaggedByMe(@Path("userId") userId: String): Single<UserFlagByMeDto>
}
