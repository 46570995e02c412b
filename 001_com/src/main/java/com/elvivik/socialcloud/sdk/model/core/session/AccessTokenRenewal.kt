/*
 * Lets a session handler answer a token renewal once: each public method routes through answer,
 * which runs at most one callback.
 */
package com.elvivik.socialcloud.sdk.model.core.session

/**
 * Handed to [SessionHandler.sessionWillRenewAccessToken]; the first answer counts, later ones are
 * ignored.
 */
class AccessTokenRenewal internal constructor(
    private val onRenew: (authToken: String?) -> Unit,
    private val onGiveUp: () -> Unit
) {

    private var answered = false

    fun renew() = answer { onRenew(null) }

    fun renewWithAuthToken(authToken: String) = answer { onRenew(authToken) }

    fun unableToRetrieveAuthToken() = answer { onGiveUp() }

    /**
     * Synchronized so two threads answering at once cannot both see answered as false and run two
     * callbacks.
     */
    @Synchronized
    private fun answer(action: () -> Unit) {
        if (!answered) {
            answered = true
            action()
        }
    }
}
