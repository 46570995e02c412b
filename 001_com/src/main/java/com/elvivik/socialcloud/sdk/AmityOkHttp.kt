package com.elvivik.socialcloud.sdk

import com.syvavia.ekosdk.internal.api.http.AmityLoggingInterceptor
import com.syvavia.ekosdk.internal.data.EkoDatabase
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The OkHttp set-up that every SDK client shares: the access token of the active account goes on
 * each request that carries none of its own, and each call is recorded for observers of network
 * activity.
 */
object AmityOkHttp {

    private const val AUTHORIZATION = "Authorization"

    private val accessTokenInterceptor = Interceptor { chain ->
        val request = chain.request()
        val accessToken = if (request.header(AUTHORIZATION) == null) {
            EkoDatabase.get()?.accountDao()?.getCurrentAccountNow()?.accessToken
        } else {
            null
        }
        chain.proceed(
            if (accessToken == null) request
            else request.newBuilder().header(AUTHORIZATION, bearer(accessToken)).build()
        )
    }

    fun bearer(accessToken: String): String = "Bearer $accessToken"

    fun newBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .addInterceptor(accessTokenInterceptor)
            .addInterceptor(AmityLoggingInterceptor())
    }
}
