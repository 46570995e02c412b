package com.elvivik.socialcloud.sdk.core.domain.networksettings

import com.elvivik.socialcloud.sdk.core.data.settings.network.module.ModuleSettingsRepository
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleSettings
import io.reactivex.rxjava3.core.Flowable

class GetModuleSettingsUseCase {

    /**
     * Emits the stored settings, if any, and again once the fetch started here has stored the
     * server's, and on every later change; a failed fetch ends the stream with its error.
     */
    fun execute(): Flowable<AmityModuleSettings> {
        val repository = ModuleSettingsRepository()
        return repository.getModuleSettings()
            .mergeWith(repository.syncModuleSettings())
            .distinctUntilChanged()
    }
}
