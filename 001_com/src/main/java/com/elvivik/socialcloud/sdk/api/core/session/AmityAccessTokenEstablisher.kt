/*
 * Collects an access token, an optional display name and an optional auth token in a Builder. When
 * submit() is called, it hands them with the two event buses to AccessTokenLoginUseCase. The
 * constructor is private, so Builder.build() is the only way to get an instance. Nothing is
 * validated at this level.
 */
package com.elvivik.socialcloud.sdk.api.core.session

import com.elvivik.socialcloud.sdk.core.domain.session.AccessTokenLoginUseCase
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import io.reactivex.rxjava3.core.Completable

/**
 * Establishes a session with an access token that the app's server got for its user.
 */
class AmityAccessTokenEstablisher private constructor(
    private val appEventBus: AppEventBus,
    private val sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    private val accessToken: String,
    private val displayName: String?,
    private val authToken: String?
) {

    /**
     * ignoreElement() drops the login result, so callers learn only success or failure. Each call
     * builds a new use case.
     */
    fun submit(): Completable {
        return AccessTokenLoginUseCase()
            .execute(appEventBus, sessionLifeCycleEventBus, accessToken, displayName, authToken)
            .ignoreElement()
    }

    class Builder(
        private val appEventBus: AppEventBus,
        private val sessionLifeCycleEventBus: SessionLifeCycleEventBus,
        private val accessToken: String
    ) {
        /**
         * Both stay null unless set, and a second call to a setter replaces the first value.
         */
        private var displayName: String? = null
        private var authToken: String? = null

        fun displayName(displayName: String): Builder {
            this.displayName = displayName
            return this
        }

        fun authToken(authToken: String): Builder {
            this.authToken = authToken
            return this
        }

        /**
         * The buses and the token come from the Builder's constructor, so build() always has them;
         * the two optional values go through as null when unset.
         */
        fun build(): AmityAccessTokenEstablisher {
            return AmityAccessTokenEstablisher(
                appEventBus,
                sessionLifeCycleEventBus,
                accessToken,
                displayName,
                authToken
            )
        }
    }
}
