/*
 * Checks a stored access token in two stages. A missing token or expiry time, or a token that has
 * expired locally, fails at once with TOKEN_EXPIRED and no request is made. Otherwise the session
 * endpoint is asked which user the token belongs to. Expiry is compared on a server-adjusted clock
 * through CoreClient.millisTimeDiff, which device registration updates.
 */
package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import com.syvavia.ekosdk.internal.data.model.EkoApiKey
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Completes when the account's stored access token is still good: not expired here, and accepted by
 * the back end as a token of this account's user.
 */
class VerifyCurrentAccessTokenFunction(private val account: EkoAccount) : Function<EkoApiKey, CompletableSource> {

    override fun apply(apiKey: EkoApiKey): CompletableSource {
        val accessToken = account.accessToken
        val expiresAt = account.expiresAt
        // Example: with expiresAt at server time 12:00:00 and an offset of +5000 ms, the token
        // counts as expired once the device clock reaches 11:59:55. Exact equality also counts as
        // expired.
        if (accessToken == null || expiresAt == null ||
            expiresAt.millis - CoreClient.millisTimeDiff <= System.currentTimeMillis()
        ) {
            return Completable.error(AmityException.create("no valid access token", null, AmityError.TOKEN_EXPIRED))
        }
        return AmityHttpClient.get(SessionApi::class)
            .flatMap { it.getSession(apiKey.apiKey, AmityOkHttp.bearer(accessToken)) }
            .flatMapCompletable { session ->
                if (session.caller?.userId == account.userId) {
                    Completable.complete()
                } else {
                    Completable.error(
                        AmityException.create("the access token belongs to another user", null, AmityError.UNAUTHORIZED_ERROR)
                    )
                }
            }
    }
}
