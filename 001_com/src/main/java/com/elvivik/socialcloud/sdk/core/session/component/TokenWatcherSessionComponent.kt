/*
 * Schedules two timers for each established session from the account's token times. At
 * aboutToExpireAt, it publishes TokenAboutToExpire on the app bus, which
 * TokenRenewalSessionComponent listens for. At expiresAt, it moves an established session to
 * TokenExpired. Every Establish, Destroy and HandleTokenExpire event first cancels the pending
 * timers, so only the latest session's timers can fire.
 */
package com.elvivik.socialcloud.sdk.core.session.component

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.AppEvent
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

/**
 * Watches the access token of the established session: when it is about to expire it asks for a
 * renewal, and when it has expired it moves the session to [SessionState.TokenExpired].
 */
class TokenWatcherSessionComponent(
    private val appEventBus: AppEventBus,
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    private val timers by lazy { CompositeDisposable() }

    override fun onSessionStateChange(sessionState: SessionState) {
    }

    override fun establish(account: EkoAccount) {
        timers.clear()
        // With no access token, no timers are set, and the earlier ones are already cleared.
        val accessToken = account.accessToken ?: return
        val aboutToExpireAt = account.aboutToExpireAt
        if (aboutToExpireAt != null) {
            timers.add(
                timerUntil(aboutToExpireAt)
                    .subscribe { appEventBus.publish(AppEvent.TokenAboutToExpire(accessToken)) }
            )
        }
        timers.add(
            timerUntil(account.expiresAt)
                .subscribe {
                    // A session that was terminated or logged out in the meantime is left as it
                    // is.
                    if (getSessionState() == SessionState.Established) {
                        getSessionStateEventBus().publish(SessionState.TokenExpired)
                    }
                }
        )
    }

    override fun destroy() {
        timers.clear()
    }

    override fun handleTokenExpire() {
        timers.clear()
    }

    /**
     * Server times are turned into device times with the clock offset measured at login.
     */
    private fun timerUntil(serverTime: DateTime): Completable {
        // Example: a server time of 10000 ms, an offset of 2000 and a device clock of 5000 give a
        // delay of 3000 ms; a time already past gives 0, so the timer fires at once.
        val delay = serverTime.millis - CoreClient.millisTimeDiff - System.currentTimeMillis()
        return Completable.timer(maxOf(delay, 0L), TimeUnit.MILLISECONDS, Schedulers.io())
    }
}
