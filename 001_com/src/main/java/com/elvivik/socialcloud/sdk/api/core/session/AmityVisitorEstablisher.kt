/*
 * Wraps a visitor login in a one-shot Completable. The Builder takes the two event buses up front,
 * and the display name and the auth signature with its expiry can be set afterwards. build()
 * copies every value into an establisher that cannot change, and submit() passes them to a new
 * VisitorLoginUseCase and drops the element it emits, so callers see only completion or an error.
 */
package com.elvivik.socialcloud.sdk.api.core.session

import com.elvivik.socialcloud.sdk.core.domain.session.VisitorLoginUseCase
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import io.reactivex.rxjava3.core.Completable
import org.joda.time.DateTime

/**
 * Establishes a visitor session: a session of this device without a user id of the app's.
 */
class AmityVisitorEstablisher private constructor(
    private val appEventBus: AppEventBus,
    private val sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    private val displayName: String?,
    private val authSignature: String?,
    private val authSignatureExpiresAt: DateTime?
) {

    /**
     * Each call builds a new VisitorLoginUseCase, so calling submit twice starts two separate
     * login chains with the same arguments.
     */
    fun submit(): Completable {
        return VisitorLoginUseCase().execute(
            appEventBus,
            sessionLifeCycleEventBus,
            displayName,
            authSignature,
            authSignatureExpiresAt
        ).ignoreElement()
    }

    class Builder(
        private val appEventBus: AppEventBus,
        private val sessionLifeCycleEventBus: SessionLifeCycleEventBus
    ) {
        /**
         * Stays null unless displayName() is called; build passes the null straight through to the
         * use case.
         */
        private var displayName: String? = null
        private var authSignature: String? = null
        /**
         * Assigned only together with authSignature, so the signature and its expiry are either
         * both null or both set.
         */
        private var authSignatureExpiresAt: DateTime? = null

        fun displayName(displayName: String): Builder {
            this.displayName = displayName
            return this
        }

        /**
         * Sets the signature that the app's server made for this visitor, and when it expires.
         */
        fun authSignature(authSignature: String, expiresAt: DateTime): Builder {
            // Both values are set in one call, so a second call replaces the pair and never leaves
            // an old expiry with a new signature.
            this.authSignature = authSignature
            this.authSignatureExpiresAt = expiresAt
            return this
        }

        fun build(): AmityVisitorEstablisher {
            return AmityVisitorEstablisher(
                appEventBus,
                sessionLifeCycleEventBus,
                displayName,
                authSignature,
                authSignatureExpiresAt
            )
        }
    }
}
