/*
 * Wires three event buses into one session state. App events set the state bus directly; a
 * life-cycle Establish sets Established; a TokenExpired state goes back to the life-cycle bus as
 * HandleTokenExpire. The constructor makes all of these subscriptions and never disposes them.
 * Ending a session clears the stored data first, and only then publishes Destroy and the end
 * state.
 */
package com.elvivik.socialcloud.sdk.core.session

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.LogoutProcessState
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.AppEvent
import com.elvivik.socialcloud.sdk.core.session.model.SessionLifeCycle
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import io.reactivex.rxjava3.core.Completable

/**
 * Keeps the session state: it turns app events and life-cycle steps into [SessionState]s, and ends
 * the session on logout or when the back end terminates it.
 */
class SessionStateManager(
    appEventBus: AppEventBus,
    private val sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    private val sessionStateEventBus: SessionStateEventBus
) {

    init {
        // NotLoggedIn is seeded only when the bus holds no state, so a state already published is
        // kept.
        if (sessionStateEventBus.currentEvent == null) {
            sessionStateEventBus.publish(SessionState.NotLoggedIn)
        }
        sessionLifeCycleEventBus.observe()
            .subscribe { event ->
                if (event is SessionLifeCycle.Establish) {
                    // Every Establish, whether from a login or from restoreSession, sets
                    // Established.
                    sessionStateEventBus.publish(SessionState.Established)
                }
            }
        sessionStateEventBus.observe()
            .filter { it == SessionState.TokenExpired }
            .subscribe { sessionLifeCycleEventBus.publish(SessionLifeCycle.HandleTokenExpire) }
        // concatMapCompletable handles one event at a time, so a logout's clear finishes before
        // the next event is handled; errors are logged and swallowed so the subscription survives
        // them.
        appEventBus.observe()
            .concatMapCompletable { event -> onAppEvent(event).onErrorComplete { AmityLog.e(it); true } }
            .subscribe()
    }

    fun getSessionState(): SessionState = sessionStateEventBus.currentEvent ?: SessionState.NotLoggedIn

    /**
     * Establishes again the session of the account that stayed logged in when the app last ran.
     */
    fun restoreSession() {
        val account = SessionLocalDataStore().getCurrentAccount()
        // Only a stored account with an access token is restored, and only from NotLoggedIn, so an
        // ongoing or established session is left alone.
        if (account?.accessToken != null && getSessionState() == SessionState.NotLoggedIn) {
            // Publishing Establish directly skips LoginStart, so the state goes from NotLoggedIn
            // straight to Established.
            sessionLifeCycleEventBus.publish(SessionLifeCycle.Establish(account))
        }
    }

    private fun onAppEvent(event: AppEvent): Completable {
        return when (event) {
            AppEvent.LoginStart -> Completable.fromAction {
                sessionStateEventBus.publish(SessionState.Establishing)
            }
            is AppEvent.LoginFail -> Completable.fromAction {
                val error = event.error
                sessionStateEventBus.publish(
                    if (AmityError.from(error) == AmityError.USER_IS_GLOBAL_BANNED) {
                        SessionState.Terminated(error as AmityException)
                    } else {
                        SessionState.NotLoggedIn
                    }
                )
            }
            // Logout and termination share endSession and differ only in the end state;
            // TokenAboutToExpire changes nothing here.
            AppEvent.ManualLogout -> endSession(SessionState.NotLoggedIn)
            is AppEvent.TerminateSession -> endSession(SessionState.Terminated(event.error))
            is AppEvent.TokenAboutToExpire -> Completable.complete()
        }
    }

    private fun endSession(endState: SessionState): Completable {
        // A failed clear is logged and treated as done, so doFinally still publishes Destroy and
        // the end state, and then resets the logout process state to IDLE.
        return SessionRepository().clearData()
            .onErrorComplete { AmityLog.e(it); true }
            .doFinally {
                sessionLifeCycleEventBus.publish(SessionLifeCycle.Destroy)
                sessionStateEventBus.publish(endState)
                CoreClient.setLogoutProcessState(LogoutProcessState.IDLE)
            }
    }
}
