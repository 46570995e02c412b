/*
 * Returns the network's shareable link configuration exactly as the shareable link repository
 * gives it.
 */
package com.elvivik.socialcloud.sdk.core.domain.shareablelink

import com.elvivik.socialcloud.sdk.core.data.shareablelink.ShareableLinkRepository
import com.elvivik.socialcloud.sdk.model.core.shareablelink.AmityShareableLinkConfiguration
import io.reactivex.rxjava3.core.Single

class GetShareableLinkUseCase {

    fun execute(): Single<AmityShareableLinkConfiguration> {
        return ShareableLinkRepository().getShareableLinkConfiguration()
    }
}
