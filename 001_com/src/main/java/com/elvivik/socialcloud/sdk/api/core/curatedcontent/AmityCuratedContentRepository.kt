package com.elvivik.socialcloud.sdk.api.core.curatedcontent

import com.elvivik.socialcloud.sdk.core.data.curatedcontent.CuratedContentRepository
import com.elvivik.socialcloud.sdk.model.core.curatedcontent.AmityCuratedContentPool
import io.reactivex.rxjava3.core.Single

/**
 * Repository for curated content pools, handed out by AmityCoreClient.newCuratedContentRepository().
 */
class AmityCuratedContentRepository {

    /**
     * Fetches the pool of [topicId]: its topic and its posts, stored locally on the way; a null
     * [limit] leaves the count to the server.
     */
    fun getPool(topicId: String, limit: Int? = null): Single<AmityCuratedContentPool> =
        CuratedContentRepository().getPool(topicId, limit)
}
