/*
 * Gets the content check settings: the HTTP client supplies ContentCheckApi, its answer is mapped
 * to AmityContentCheck.
 */
package com.syvavia.ekosdk.internal.usecase.content

import com.elvivik.socialcloud.sdk.model.core.content.AmityContentCheck
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.ContentCheckApi
import com.syvavia.ekosdk.internal.mapper.AmityContentSettingModelMapper
import io.reactivex.rxjava3.core.Single

class GetContentCheckUseCase {

    /**
     * Read from the server on each call.
     */
    fun execute(): Single<AmityContentCheck> {
        // Any failure, getting the API or the request, ends the Single with that error; nothing is
        // cached.
        return AmityHttpClient.get(ContentCheckApi::class)
            .flatMap { it.getContentCheck() }
            .map { AmityContentSettingModelMapper().map(it) }
    }
}
