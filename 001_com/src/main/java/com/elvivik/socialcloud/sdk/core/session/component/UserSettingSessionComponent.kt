/*
 * Keeps the network's settings stored for the session: when a session is established it fetches
 * the chat, social, user and module settings and stores them, on the IO scheduler. A failed fetch
 * is only logged; the calls that read the settings fetch them again.
 */
package com.elvivik.socialcloud.sdk.core.session.component

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import com.elvivik.socialcloud.sdk.core.data.settings.network.module.ModuleSettingsRepository
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class UserSettingSessionComponent(
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    override fun onSessionStateChange(sessionState: SessionState) {

    }

    override fun establish(account: EkoAccount) {
        val networkSettings = NetworkSettingsRepository()
        Completable.mergeDelayError(
            listOf(
                networkSettings.getChatSettings(),
                networkSettings.syncSocialSettings(),
                networkSettings.syncUserSettings(),
                ModuleSettingsRepository().syncModuleSettings()
            )
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, { AmityLog.e(it) })
    }

    override fun destroy() {

    }

    override fun handleTokenExpire() {

    }
}
