/*
 * Logs in with a JSON web token. It reads the user id and the token's issue and expiry times out
 * of the token's payload and hands them to the session repository. All of this runs inside the
 * shared session establishment, so the app and life-cycle events are published as for the other
 * logins.
 */
package com.elvivik.socialcloud.sdk.core.domain.session

import android.util.Base64
import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.google.gson.JsonParser
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime

class AccessTokenLoginUseCase {

    /**
     * The access token is a JSON web token: its payload names the user (`sub`) and when the token
     * was issued (`iat`) and expires (`exp`), in seconds.
     */
    fun execute(
        appEventBus: AppEventBus,
        sessionLifeCycleEventBus: SessionLifeCycleEventBus,
        accessToken: String,
        displayName: String?,
        authToken: String?
    ): Single<EkoAccount> {
        // Deferred so the token is parsed only at subscription, after establishSession has
        // published LoginStart; any error here then reaches LoginFail.
        val login = Completable.defer {
            val claims = try {
                // Index 1 is the part between the first and second dot; a token without a dot
                // throws here and is caught below.
                val payload = accessToken.split('.')[1]
                JsonParser.parseString(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
                    .asJsonObject
            } catch (e: Exception) {
                // Any decoding or parsing failure becomes an unauthorized error instead of a raw
                // exception.
                return@defer Completable.error(
                    AmityException.create("the access token is not a valid token", e, AmityError.UNAUTHORIZED_ERROR)
                )
            }
            // Without a sub claim the login fails as unauthorized before the repository is called.
            val userId = claims.get("sub")?.asString
                ?: return@defer Completable.error(
                    AmityException.create("the access token names no user", null, AmityError.UNAUTHORIZED_ERROR)
                )
            // A missing iat or exp is passed as null; present values are seconds, so for example
            // an exp of 60 becomes 60000 milliseconds for DateTime.
            SessionRepository().loginWithAccessToken(
                userId,
                displayName,
                accessToken,
                authToken,
                claims.get("iat")?.let { DateTime(it.asLong * 1000) },
                claims.get("exp")?.let { DateTime(it.asLong * 1000) }
            )
        }
        return establishSession(appEventBus, sessionLifeCycleEventBus, login)
    }
}
