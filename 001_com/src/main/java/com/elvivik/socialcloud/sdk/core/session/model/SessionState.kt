package com.elvivik.socialcloud.sdk.core.session.model

import com.elvivik.socialcloud.sdk.model.core.error.AmityException

/**
 * The state of the user session, as published on the session state bus.
 */
sealed class SessionState {

    object NotLoggedIn : SessionState()

    object Establishing : SessionState()

    object Established : SessionState()

    object TokenExpired : SessionState()

    data class Terminated(val error: AmityException?) : SessionState()

    override fun toString(): String = javaClass.simpleName
}
