package com.elvivik.socialcloud.sdk.model.core.session

/**
 * Implemented by the app to take part in renewing the access token of a session that was
 * established with a user id or as a visitor.
 */
interface SessionHandler {

    /**
     * Called when the access token is about to expire or has expired. The app answers through
     * [renewal]: renew at once, renew with a new auth token, or give up.
     */
    fun sessionWillRenewAccessToken(renewal: AccessTokenRenewal)
}
