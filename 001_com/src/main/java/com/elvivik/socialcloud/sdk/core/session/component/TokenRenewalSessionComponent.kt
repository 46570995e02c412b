/*
 * Starts a token renewal from two triggers, the TokenAboutToExpire app event and the
 * HandleTokenExpire life-cycle event, and lets only one run at a time through the renewing flag.
 * Access-token accounts log in again through AccessTokenLoginUseCase with a token from the access
 * token handler. Other accounts renew through SessionRepository, with an auth token from the
 * session handler when one is set, and then republish Establish for the stored account.
 */
package com.elvivik.socialcloud.sdk.core.session.component

import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.core.domain.session.AccessTokenLoginUseCase
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.AppEvent
import com.elvivik.socialcloud.sdk.core.session.model.SessionLifeCycle
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.session.AccessTokenHandler
import com.elvivik.socialcloud.sdk.model.core.session.AccessTokenRenewal
import com.elvivik.socialcloud.sdk.model.core.session.LoginMethod
import com.elvivik.socialcloud.sdk.model.core.session.SessionHandler
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Renews the access token when it is about to expire or has expired: through the app's
 * [SessionHandler] for user-id and visitor sessions, through its [AccessTokenHandler] for
 * access-token sessions. A renewed session is established again with the new token.
 */
class TokenRenewalSessionComponent(
    private val appEventBus: AppEventBus,
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    /**
     * Volatile so that a renewal running on an IO thread reads the handler most recently set from
     * any other thread.
     */
    @Volatile
    private var sessionHandler: SessionHandler? = null

    @Volatile
    private var accessTokenHandler: AccessTokenHandler? = null

    /**
     * Set from the start of a renewal until it completes, fails or the app gives up; a trigger
     * that arrives meanwhile is dropped, not queued.
     */
    private val renewing = AtomicBoolean(false)

    init {
        // Each TokenAboutToExpire event starts a renewal unless one is already running.
        appEventBus.observe()
            .filter { it is AppEvent.TokenAboutToExpire }
            .subscribe({ renew() }, { AmityLog.e(it) })
    }

    fun setSessionHandler(handler: SessionHandler?) {
        sessionHandler = handler
    }

    fun setAccessTokenHandler(handler: AccessTokenHandler?) {
        accessTokenHandler = handler
    }

    override fun onSessionStateChange(sessionState: SessionState) {
    }

    override fun establish(account: EkoAccount) {
    }

    override fun destroy() {
    }

    override fun handleTokenExpire() {
        renew()
    }

    private fun renew() {
        // With no stored account there is nothing to renew, and the flag is left untouched.
        val account = SessionLocalDataStore().getCurrentAccount() ?: return
        if (!renewing.compareAndSet(false, true)) {
            return
        }
        if (account.loginMethod == LoginMethod.ACCESS_TOKEN.value) {
            renewWithAccessToken(account)
        } else {
            val handler = sessionHandler
            if (handler == null) {
                // Without a session handler, the token is renewed with no auth token.
                renewWithAuthToken(account, null)
            } else {
                // The flag stays set until the app answers: onRenew starts a request that clears
                // it when done, and onGiveUp clears it at once.
                handler.sessionWillRenewAccessToken(
                    AccessTokenRenewal(
                        onRenew = { authToken -> renewWithAuthToken(account, authToken) },
                        onGiveUp = { renewing.set(false) }
                    )
                )
            }
        }
    }

    private fun renewWithAuthToken(account: EkoAccount, authToken: String?) {
        // establishAgain is deferred so that the account is read only after renewToken completes;
        // doFinally clears the flag after both success and error.
        SessionRepository().renewToken(account, null, authToken, null, null, false)
            .andThen(Completable.defer { establishAgain() })
            .subscribeOn(Schedulers.io())
            .doFinally { renewing.set(false) }
            .subscribe({}, ::onRenewalFailed)
    }

    private fun renewWithAccessToken(account: EkoAccount) {
        Completable.defer {
            // A missing handler or a null token fails the renewal with HANDLER_NOT_SET.
            val accessToken = accessTokenHandler?.onTokenRenew(account.userId)
                ?: return@defer Completable.error(
                    AmityException.create("no access token handler gave a new token", null, AmityError.HANDLER_NOT_SET)
                )
            // The use case gets both buses, and no Establish is republished here.
            AccessTokenLoginUseCase().execute(appEventBus, getSessionLifeCycleEventBus(), accessToken, null, null)
                .ignoreElement()
        }
            .subscribeOn(Schedulers.io())
            .doFinally { renewing.set(false) }
            .subscribe({}, ::onRenewalFailed)
    }

    private fun establishAgain(): Completable {
        return Completable.fromAction {
            // Reading the account again means Establish carries the account as stored after
            // renewToken; with none stored, nothing is published.
            SessionLocalDataStore().getCurrentAccount()?.let {
                getSessionLifeCycleEventBus().publish(SessionLifeCycle.Establish(it))
            }
        }
    }

    private fun onRenewalFailed(error: Throwable) {
        AmityLog.tag("TokenRenewal").e(error, "access token renewal failed")
        // Only a global ban ends the session; every other error is only logged.
        if (AmityError.from(error) == AmityError.USER_IS_GLOBAL_BANNED) {
            appEventBus.publish(AppEvent.TerminateSession(error as AmityException))
        }
    }
}
