/*
 * Retrofit interface for the three widget HTTP endpoints: a GET of one widget by slot, a GET of
 * the setup, and a POST of an action to a caller-supplied URL. Every request carries the API key
 * and core version as headers, plus fixed platform and timeout headers. Each returns the raw
 * Response<ResponseBody>, so callers can check the status code, such as 304 after an If-None-Match
 * match, and read the body themselves.
 */
package com.elvivik.socialcloud.sdk.core.data.widget

import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

internal interface WidgetApi {

    companion object {
        const val CORE_VERSION_HEADER = "X-Widget-Core-Version"
        /**
         * A static header, so every request in this interface sends the same fixed value.
         */
        const val READ_TIMEOUT_HEADER = "Custom-Timeout: 5"
        const val PLATFORM_HEADER = "X-Widget-Platform: ANDROID"
    }

    @Headers(PLATFORM_HEADER, READ_TIMEOUT_HEADER)
    @Streaming
    @GET("api/v1/widgets/{slotId}")
    fun getWidget(
        @Path("slotId") slotId: String,
        @Header("X-API-Key") apiKey: String,
        @Header(CORE_VERSION_HEADER) coreVersion: String,
        @Header("If-None-Match") etag: String?,
        @Query("locale") locale: String?,
        @Query("tz") tz: String?,
        @Query("options[token]") cursor: String?
    ): Single<Response<ResponseBody>>

    /**
     * The fixed setup path takes only etag and locale. It sends no tz or cursor.
     */
    @Headers(PLATFORM_HEADER, READ_TIMEOUT_HEADER)
    @Streaming
    @GET("api/v1/widgets/setup")
    fun getSetup(
        @Header("X-API-Key") apiKey: String,
        @Header(CORE_VERSION_HEADER) coreVersion: String,
        @Header("If-None-Match") etag: String?,
        @Query("locale") locale: String?
    ): Single<Response<ResponseBody>>

    @Headers(PLATFORM_HEADER, READ_TIMEOUT_HEADER)
    @Streaming
    @POST
    fun action(
        @Url url: String,
        @Header("X-API-Key") apiKey: String,
        @Header(CORE_VERSION_HEADER) coreVersion: String,
        @Body request: RequestBody,
        @Query("locale") locale: String?,
        @Query("tz") tz: String?
    ): Single<Response<ResponseBody>>
}
