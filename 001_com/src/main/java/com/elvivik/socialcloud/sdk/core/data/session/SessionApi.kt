/*
 * Declares the Retrofit calls for sessions: register a device, read the session for a given bearer
 * token, and revoke a token. The first two take the API key as the X-API-Key header.
 */
package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.core.data.session.dto.RegisterDeviceRequest
import com.elvivik.socialcloud.sdk.core.data.session.dto.RegisterDeviceResponse
import com.elvivik.socialcloud.sdk.core.data.session.dto.RevokeAccessTokenResponse
import com.elvivik.socialcloud.sdk.core.data.session.dto.SessionDto
import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface SessionApi {

    /**
     * Returns the raw Retrofit Response, so the caller checks the status and body itself and can
     * read the Date header.
     */
    @POST("api/v5/sessions")
    fun registerDevice(
        @Header("X-API-Key") apiKey: String,
        @Body request: RegisterDeviceRequest
    ): Single<Response<RegisterDeviceResponse>>

    /**
     * Authorization is a parameter, so the caller picks which token to check.
     */
    @GET("api/v3/sessions")
    fun getSession(
        @Header("X-API-Key") apiKey: String,
        @Header("Authorization") authorization: String
    ): Single<SessionDto>

    /**
     * Unlike the other two calls, it takes no API key or Authorization argument.
     */
    @DELETE("api/v4/sessions")
    fun revokeAccessToken(): Single<RevokeAccessTokenResponse>
}
