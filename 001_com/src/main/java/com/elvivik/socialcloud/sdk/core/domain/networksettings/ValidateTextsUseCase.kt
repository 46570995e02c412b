package com.elvivik.socialcloud.sdk.core.domain.networksettings

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import io.reactivex.rxjava3.core.Completable

class ValidateTextsUseCase {

    /**
     * Completes when no text holds a word of the network's blocklist; otherwise fails with the
     * server's error (BAN_WORD_FOUND).
     */
    fun execute(texts: List<String>): Completable {
        return NetworkSettingsRepository().validateTexts(texts)
    }
}
