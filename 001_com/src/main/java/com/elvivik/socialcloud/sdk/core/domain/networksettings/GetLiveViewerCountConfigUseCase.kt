/*
 * Returns the network's live viewer count configuration exactly as the network settings repository
 * gives it, with no mapping of its own.
 */
package com.elvivik.socialcloud.sdk.core.domain.networksettings

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import com.elvivik.socialcloud.sdk.model.core.settings.AmityLiveViewerCountConfig
import io.reactivex.rxjava3.core.Single

class GetLiveViewerCountConfigUseCase {

    fun execute(): Single<AmityLiveViewerCountConfig> {
        return NetworkSettingsRepository().getLiveViewerCountConfig()
    }
}
