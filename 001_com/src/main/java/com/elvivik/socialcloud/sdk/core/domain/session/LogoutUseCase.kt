/*
 * Logs out, then waits until the session state reaches NotLoggedIn and no database wipe is
 * running.
 */
package com.elvivik.socialcloud.sdk.core.domain.session

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.core.session.SessionDatabaseClear
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import io.reactivex.rxjava3.core.Completable

class LogoutUseCase {

    /**
     * Completes when the session has ended and the local user data is cleared.
     */
    fun execute(): Completable {
        // Each step is subscribed only after the previous one completes: first the logout request,
        // then the first NotLoggedIn state, then the end of every running wipe.
        return SessionRepository().logout()
            .andThen(
                CoreClient.observeSessionState()
                    .filter { it == SessionState.NotLoggedIn }
                    .firstOrError()
                    .ignoreElement()
            )
            .andThen(SessionDatabaseClear.awaitEnd())
    }
}
