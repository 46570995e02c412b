package com.elvivik.socialcloud.sdk.core.domain.session

import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import io.reactivex.rxjava3.core.Completable

class SecureLogoutUseCase {

    /**
     * Revokes the user's access tokens at the back end, then logs out.
     */
    fun execute(): Completable {
        return SessionRepository().revokeAccessToken()
            .ignoreElement()
            .andThen(LogoutUseCase().execute())
    }
}
