/*
 * Gets a Retrofit CuratedContentApi from AmityHttpClient and forwards the pool request to it
 * unchanged.
 */
package com.elvivik.socialcloud.sdk.core.data.curatedcontent

import com.elvivik.socialcloud.sdk.dto.core.curatedcontent.CuratedContentPoolDto
import com.syvavia.ekosdk.internal.api.AmityHttpClient

import io.reactivex.rxjava3.core.Single

internal class CuratedContentRemoteDataStore {
    /**
     * flatMap waits for the client Single and only then issues the API call, so an error obtaining
     * the client fails the result without any request.
     */
    fun getPool(topicId: String, limit: Int?): Single<CuratedContentPoolDto> =
        AmityHttpClient.get(CuratedContentApi::class).flatMap { it.getPool(topicId, limit) }
}
