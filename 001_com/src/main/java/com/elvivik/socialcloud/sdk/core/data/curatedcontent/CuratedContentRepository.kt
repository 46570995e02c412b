/*
 * Fetches a curated pool for a topic from the remote store and saves its posts through
 * PostQueryPersister. It then builds an AmityCuratedContentPool from the topic fields and the
 * posts read back through PostsGetUseCase, and saving finishes before any post is read.
 */
package com.elvivik.socialcloud.sdk.core.data.curatedcontent

import com.elvivik.socialcloud.sdk.model.core.curatedcontent.AmityCuratedContentPool
import com.elvivik.socialcloud.sdk.model.core.curatedcontent.AmityCuratedContentTopic
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.domain.post.PostsGetUseCase

import io.reactivex.rxjava3.core.Single

import org.joda.time.DateTime

internal class CuratedContentRepository {
    fun getPool(topicId: String, limit: Int?): Single<AmityCuratedContentPool> =
        CuratedContentRemoteDataStore().getPool(topicId, limit)
            .flatMap { dto ->
                PostQueryPersister()
                    .persist(dto.toPostQueryDto())
                    .andThen(Single.fromCallable {
                        // Built inside fromCallable, so it runs only after persist completes; a
                        // null refreshedAt stays null, and a DateTime.parse error fails the
                        // Single.
                        val topic = AmityCuratedContentTopic(
                            topicId = dto.topic.topicId,
                            topicName = dto.topic.topicName,
                            refreshedAt = dto.topic.refreshedAt?.let { DateTime.parse(it) },
                            poolSize = dto.topic.poolSize,
                        )
                        // A null posts list becomes an empty id list, and the ids keep the order
                        // of dto.posts.
                        val posts = PostsGetUseCase()
                            .execute((dto.posts ?: emptyList()).map { it.postId })
                        AmityCuratedContentPool(topic, posts)
                    })
            }
}
