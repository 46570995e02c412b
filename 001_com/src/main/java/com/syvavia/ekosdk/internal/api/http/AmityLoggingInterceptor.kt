/*
 * Times every API call passing through the OkHttp chain and, only while NetworkActivityRecorder
 * has a subscriber, reports it as an API activity with its start time, its request, and either the
 * response or the thrown error. The wrapped HttpLoggingInterceptor is set to level NONE, so it
 * forwards the request without logging anything. Failures are reported and then rethrown
 * unchanged.
 */
package com.syvavia.ekosdk.internal.api.http

import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkActivityType
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class AmityLoggingInterceptor : Interceptor {
    private val timberLogger = HttpLoggingInterceptor.Logger { msg ->
        AmityLog.tag("OkHttp").i(msg)
    }

    private val okhttpLogger = HttpLoggingInterceptor(timberLogger)
        .setLevel(HttpLoggingInterceptor.Level.NONE)

    override fun intercept(chain: Interceptor.Chain): Response {
        // Taken before proceeding so the recorded duration covers the whole downstream chain.
        val startedAt = System.currentTimeMillis()
        val response = try {
            okhttpLogger.intercept(chain)
        } catch (t: Throwable) {
            if (NetworkActivityRecorder.isActive()) {
                NetworkActivityRecorder.recordHttp(
                    type = AmityNetworkActivityType.API,
                    request = chain.request(),
                    response = null,
                    error = t,
                    startedAt = startedAt,
                )
            }
            throw t
        }
        if (NetworkActivityRecorder.isActive()) {
            NetworkActivityRecorder.recordHttp(
                type = AmityNetworkActivityType.API,
                request = response.request,
                response = response,
                error = null,
                startedAt = startedAt,
            )
        }
        return response
    }
}
