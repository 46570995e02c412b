/*
 * Turns a session state into the exception that a caller receives, one case per state.
 */
package com.elvivik.socialcloud.sdk.core.session

import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException

/**
 * The errors given to calls that need an established session while the session is in another state.
 */
class SessionError {

    companion object {

        fun fromState(state: SessionState): AmityException {
            // The when is an expression with no else, so it must cover every SessionState; any new
            // state needs its own case here.
            return when (state) {
                SessionState.NotLoggedIn -> AmityException.create("the user is not logged in", null, AmityError.NOT_LOGGED_IN)
                SessionState.Establishing -> AmityException.create("the session is being established", null, AmityError.ESTABLISHING_ERROR)
                SessionState.TokenExpired -> AmityException.create("the access token has expired", null, AmityError.TOKEN_EXPIRED)
                is SessionState.Terminated -> state.error
                    ?: AmityException.create("the session was terminated", null, AmityError.UNKNOWN)
                // Established has no error code of its own and falls back to UNKNOWN, as does a
                // Terminated state that carries no error.
                SessionState.Established -> AmityException.create("the session is established", null, AmityError.UNKNOWN)
            }
        }
    }
}
