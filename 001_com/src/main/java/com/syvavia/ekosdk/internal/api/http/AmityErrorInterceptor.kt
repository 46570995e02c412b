package com.syvavia.ekosdk.internal.api.http

import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.VisitorUsageLimitEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.session.AmityVisitorUsageLimitEvent
import com.syvavia.ekosdk.internal.data.EkoDatabase
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches the answers to authenticated calls: an access token that the back end no longer accepts
 * moves the established session to [SessionState.TokenExpired]; a visitor over the network's usage
 * limit is told on [VisitorUsageLimitEventBus].
 */
class AmityErrorInterceptor(private val sessionStateEventBus: SessionStateEventBus) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val sentAuthorization = chain.request().header(AUTHORIZATION)
        val response = chain.proceed(chain.request())
        if (response.code == HTTP_UNAUTHORIZED && sentAuthorization != null &&
            AmityException.fromResponse(response).code == AmityError.UNAUTHORIZED_ERROR.code &&
            sessionStateEventBus.currentEvent == SessionState.Established
        ) {
            // The expiry is told a moment later: the session components cancel the calls in
            // flight when it is told, and this call's answer must reach its caller first. Only the
            // token of the session still in place counts.
            Schedulers.io().scheduleDirect({
                if (sessionStateEventBus.currentEvent == SessionState.Established &&
                    sentAuthorization == currentAuthorization()
                ) {
                    sessionStateEventBus.publish(SessionState.TokenExpired)
                }
            }, DELIVERY_MARGIN_MILLIS, TimeUnit.MILLISECONDS)
        }
        if (response.code == HTTP_TOO_MANY_REQUESTS &&
            AmityException.fromResponse(response).code == AmityError.VISITOR_USAGE_LIMIT_EXCEEDED.code
        ) {
            VisitorUsageLimitEventBus.publish(AmityVisitorUsageLimitEvent())
        }
        return response
    }

    private fun currentAuthorization(): String? =
        EkoDatabase.get()?.accountDao()?.getCurrentAccountNow()?.accessToken?.let(AmityOkHttp::bearer)

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
        const val HTTP_TOO_MANY_REQUESTS = 429
        const val AUTHORIZATION = "Authorization"
        const val DELIVERY_MARGIN_MILLIS = 100L
    }
}
