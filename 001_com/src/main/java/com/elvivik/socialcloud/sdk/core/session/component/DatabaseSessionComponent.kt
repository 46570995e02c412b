/*
 * Ties the local user database to the session lifecycle. When a session is established, it prunes
 * channel rows on an IO thread. When the session is destroyed, it wipes the database and brackets
 * the wipe with SessionDatabaseClear begin and end markers. Session state changes and token expiry
 * need no database work here.
 */
package com.elvivik.socialcloud.sdk.core.session.component

import com.elvivik.socialcloud.sdk.core.domain.session.ClearDatabaseUseCase
import com.elvivik.socialcloud.sdk.core.session.SessionDatabaseClear
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class DatabaseSessionComponent(
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    override fun onSessionStateChange(sessionState: SessionState) {

    }

    override fun establish(account: EkoAccount) {
        // This runs fire-and-forget on the IO scheduler, so establish returns at once and the
        // pruning may still be running after later lifecycle calls.
        Completable.fromAction {
            val channelDao = UserDatabase.get().channelDao()
            // remove unmeaningful channels
            channelDao.deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading()
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    override fun destroy() {
        // begin is called synchronously before the asynchronous clear is subscribed. doFinally
        // then calls end when the clear completes, fails or is disposed, so the marker pair is
        // closed once the stream terminates.
        SessionDatabaseClear.begin()
        ClearDatabaseUseCase().execute()
            .doFinally { SessionDatabaseClear.end() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    override fun handleTokenExpire() {

    }

}
