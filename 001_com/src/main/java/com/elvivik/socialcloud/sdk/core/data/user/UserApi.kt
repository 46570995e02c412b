package com.elvivik.socialcloud.sdk.core.data.user

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserApi {

    @GET("api/v3/users/{userId}")
    fun getUser(@Path("userId") userId: String): Single<EkoUserListDto>

    @PUT("api/v3/users")
    fun updateUser(@Body request: JsonObject): Single<EkoUserListDto>
}
