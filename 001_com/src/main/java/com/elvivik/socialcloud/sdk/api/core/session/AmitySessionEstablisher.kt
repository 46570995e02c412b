/*
 * Wraps a user login in a one-shot Completable. The Builder takes the two event buses, the user id
 * and the legacy flag up front, and lets the optional display name and auth token be set
 * afterwards. build() copies all of them into an AmitySessionEstablisher that cannot change.
 * submit() passes every value to a new LoginUseCase and drops the element it emits, so callers only
 * see completion or an error.
 */
package com.elvivik.socialcloud.sdk.api.core.session

import com.elvivik.socialcloud.sdk.core.domain.session.LoginUseCase
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import io.reactivex.rxjava3.core.Completable

/**
 * AmitySessionEstablisher is the entry point to log a user in.
 */
class AmitySessionEstablisher
/**
 * The constructor is private, so Builder.build is the only way to get an instance.
 */
private constructor(
        private val appEventBus: AppEventBus,
        private val sessionLifeCycleEventBus: SessionLifeCycleEventBus,
        private val userId: String,
        private val displayName: String?,
        private val authToken: String?,
        private val isLegacyVersion: Boolean
) {

    // Each call builds a new LoginUseCase, so calling submit twice produces two separate login
    // chains with the same arguments.
    fun submit(): Completable {
        return LoginUseCase().execute(appEventBus, sessionLifeCycleEventBus, userId, displayName, authToken, isLegacyVersion)
                .ignoreElement()
    }

    /**
     * Builder used to configure [AmitySessionEstablisher]
     */
    class Builder(
            private val appEventBus: AppEventBus,
            private val sessionLifeCycleEventBus: SessionLifeCycleEventBus,
            private val userId: String,
            private val isLegacyVersion: Boolean
    ) {
        /**
         * Stays null unless displayName() is called; build passes the null straight through to the
         * login use case.
         */
        private var displayName: String? = null
        private var authToken: String? = null

        /**
         * Set display name that should be used for current user
         * default is null
         *
         * @param displayName display name string
         */
        fun displayName(displayName: String): Builder {
            // Calling the setter again replaces the earlier value; returning this lets calls be
            // chained before build.
            this.displayName = displayName
            return this
        }

        /**
         * Set auth token that should be used for current user
         * default is null
         *
         * @param authToken auth token string
         */
        fun authToken(authToken: String): Builder {
            this.authToken = authToken
            return this
        }

        /**
         * Build final result of [AmitySessionEstablisher]
         *
         * @return AmitySessionEstablisher object with specified config
         */
        fun build(): AmitySessionEstablisher {
            return AmitySessionEstablisher(
                    appEventBus,
                    sessionLifeCycleEventBus,
                    userId,
                    displayName,
                    authToken,
                    isLegacyVersion
            )
        }
    }
}
