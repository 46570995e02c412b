package com.syvavia.ekosdk.internal.api.http

import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches the answers to authenticated calls: an access token that the back end no longer accepts
 * moves the established session to [SessionState.TokenExpired].
 */
class AmityErrorInterceptor(private val sessionStateEventBus: SessionStateEventBus) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == HTTP_UNAUTHORIZED &&
            AmityException.fromResponse(response).code == AmityError.UNAUTHORIZED_ERROR.code &&
            sessionStateEventBus.currentEvent == SessionState.Established
        ) {
            sessionStateEventBus.publish(SessionState.TokenExpired)
        }
        return response
    }

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
    }
}
