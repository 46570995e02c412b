/*
 * Reads the network's for-you feed setting from its repository and reduces it to a single enabled
 * flag.
 */
package com.elvivik.socialcloud.sdk.core.domain.networksettings

import com.elvivik.socialcloud.sdk.core.data.settings.network.foryoufeed.ForYouFeedSettingRepository
import com.elvivik.socialcloud.sdk.model.core.settings.AmityForYouFeedSetting
import io.reactivex.rxjava3.core.Single

class GetForYouFeedSettingUseCase {

    /**
     * A response without the forYouFeed object reads as disabled.
     */
    fun execute(): Single<AmityForYouFeedSetting> {
        // A forYouFeed object whose enabled field is null also maps to false, through the same
        // elvis.
        return ForYouFeedSettingRepository().getForYouFeedSetting()
            .map { AmityForYouFeedSetting(it.forYouFeed?.enabled ?: false) }
    }
}
