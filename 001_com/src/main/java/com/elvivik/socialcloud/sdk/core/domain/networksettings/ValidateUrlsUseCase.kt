package com.elvivik.socialcloud.sdk.core.domain.networksettings

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import io.reactivex.rxjava3.core.Completable

class ValidateUrlsUseCase {

    /**
     * Completes when every url is allowed by the network's allowlist; otherwise fails with the
     * server's error (LINK_NOT_ALLOWED).
     */
    fun execute(urls: List<String>): Completable {
        return NetworkSettingsRepository().validateUrls(urls)
    }
}
