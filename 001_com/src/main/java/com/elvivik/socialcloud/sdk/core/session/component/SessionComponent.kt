package com.elvivik.socialcloud.sdk.core.session.component

import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionLifeCycle
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.internal.data.model.EkoAccount

/**
 * A part of the SDK that lives with the user session: it is told when a session is established,
 * destroyed or its token expires, and of every session state change.
 */
abstract class SessionComponent(
    private val sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    private val sessionStateEventBus: SessionStateEventBus
) {

    init {
        sessionLifeCycleEventBus.observe()
            .subscribe { event ->
                // One failing component must not stop the others or its own later events.
                runCatching {
                    when (event) {
                        is SessionLifeCycle.Establish -> establish(event.account)
                        SessionLifeCycle.Destroy -> destroy()
                        SessionLifeCycle.HandleTokenExpire -> handleTokenExpire()
                    }
                }.onFailure { AmityLog.e(it) }
            }
        sessionStateEventBus.observe()
            .subscribe { state -> runCatching { onSessionStateChange(state) }.onFailure { AmityLog.e(it) } }
    }

    fun getSessionState(): SessionState = sessionStateEventBus.currentEvent ?: SessionState.NotLoggedIn

    fun getSessionStateEventBus(): SessionStateEventBus = sessionStateEventBus

    fun getSessionLifeCycleEventBus(): SessionLifeCycleEventBus = sessionLifeCycleEventBus

    abstract fun onSessionStateChange(sessionState: SessionState)

    abstract fun establish(account: EkoAccount)

    abstract fun destroy()

    abstract fun handleTokenExpire()
}
