package com.elvivik.socialcloud.sdk.core.session.model

import com.elvivik.socialcloud.sdk.model.core.error.AmityException

/**
 * What the app or the SDK asks of the session, as published on the app event bus.
 */
sealed class AppEvent {

    object LoginStart : AppEvent()

    data class LoginFail(val error: Throwable) : AppEvent()

    object ManualLogout : AppEvent()

    /**
     * Carries the token that is about to expire, so that the watch of each new token is a new event.
     */
    data class TokenAboutToExpire(val accessToken: String) : AppEvent()

    data class TerminateSession(val error: AmityException) : AppEvent()
}
