package com.elvivik.socialcloud.sdk.core.domain.networksettings

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import com.elvivik.socialcloud.sdk.model.core.settings.AmityCoreUserSettings
import io.reactivex.rxjava3.core.Flowable

class GetUserSettingsUseCase {

    /**
     * Emits the stored settings, if any, and again once the fetch started here has stored the
     * server's, and on every later change; a failed fetch ends the stream with its error.
     */
    fun execute(): Flowable<AmityCoreUserSettings> {
        val repository = NetworkSettingsRepository()
        return repository.getCoreUserSettings()
            .mergeWith(repository.syncUserSettings())
            .distinctUntilChanged()
    }
}
