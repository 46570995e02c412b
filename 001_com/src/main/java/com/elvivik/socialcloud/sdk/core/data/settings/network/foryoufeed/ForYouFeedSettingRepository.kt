/*
 * Fetches for-you feed settings from the remote settings store, building a new store on every
 * call, with no caching.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.foryoufeed

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRemoteDataStore

import io.reactivex.rxjava3.core.Single

internal class ForYouFeedSettingRepository {

    fun getForYouFeedSetting(): Single<ForYouFeedSettingsDto> {
        return NetworkSettingsRemoteDataStore().getForYouFeedSettings()
    }
}
