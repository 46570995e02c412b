/*
 * Streams the paged comment review queue for a community, with an optional post, date range and
 * time zone. Each comment in each page is passed through CommentComposerUseCase to give the public
 * AmityComment.
 */
package com.syvavia.ekosdk.internal.usecase.comment

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import com.elvivik.socialcloud.sdk.social.domain.comment.CommentComposerUseCase
import io.reactivex.rxjava3.core.Flowable
import java.util.concurrent.Executors

class CommentReviewQueuePagingDataUseCase {

    fun execute(
        communityId: String,
        postId: String?,
        startDate: String?,
        endDate: String?,
        timeZone: String?,
        pageSize:Int
    ): Flowable<PagingData<AmityComment>> {
        val repository = CommentRepository()
        // Because the executor is made in the resource factory, each subscriber gets its own
        // executor, and the disposer runs whether the stream ends by completion, error or
        // cancellation.
        return Flowable.using(
            { Executors.newSingleThreadExecutor() },
            { executor ->
                repository.getCommentReviewQueuePagingData(communityId,postId,startDate,endDate,timeZone,pageSize)
                    .map {
                        // One single-thread executor is made for each subscription; every emitted
                        // PagingData's mapping runs on it, and it is shut down when the subscription ends.
                        it.map(executor) {  CommentComposerUseCase().execute(it) }
                    }
            },
            { it.shutdown() }
        )
    }
}
