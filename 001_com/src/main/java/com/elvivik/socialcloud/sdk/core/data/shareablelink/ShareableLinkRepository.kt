package com.elvivik.socialcloud.sdk.core.data.shareablelink

import com.elvivik.socialcloud.sdk.model.core.shareablelink.AmityShareableLinkConfiguration
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import io.reactivex.rxjava3.core.Single

internal class ShareableLinkRepository {

    /**
     * Read from the server on each call; a network with no shareable links configured answers
     * with an error.
     */
    fun getShareableLinkConfiguration(): Single<AmityShareableLinkConfiguration> {
        return AmityHttpClient.get(ShareableLinkApi::class)
            .flatMap { it.getShareableLinkConfiguration() }
            .map { it.toModel() }
    }
}
