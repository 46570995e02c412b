package com.elvivik.socialcloud.sdk.model.core.session

/**
 * Implemented by the app to hand in a new access token for a session that was established with an
 * access token, when the current one is about to expire or has expired.
 */
fun interface AccessTokenHandler {

    /**
     * Returns a new access token for [userId], or null when the app has none. Called on a
     * background thread.
     */
    fun onTokenRenew(userId: String): String?
}
