package com.elvivik.socialcloud.sdk.core.domain.link

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import com.elvivik.socialcloud.sdk.model.core.link.AmityLinkPreviewMetadata
import io.reactivex.rxjava3.core.Single

class GetLinkPreviewMetadataUseCase {

    /**
     * The server fetches the page at [url] and reads its title, description and image.
     */
    fun execute(url: String): Single<AmityLinkPreviewMetadata> {
        return NetworkSettingsRepository().getLinkPreviewMetadata(url)
    }
}
