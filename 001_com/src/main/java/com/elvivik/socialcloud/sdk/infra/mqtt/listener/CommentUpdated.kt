package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.social.data.comment.CommentEventPersister
import com.elvivik.socialcloud.sdk.social.data.comment.CommentLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.post.engine.DeleteTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.PostCommentCountEngine
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto

/**
 * Persists updated comments and updates the post comment count predictively.
 *
 * Post comments that turn pending with the update are removed from the post comment count,
 * and pending comments authored by the current user are added to the pending tracking.
 */
internal class CommentUpdated : CommentEventListener() {
    override val eventName: String = "comment.updated"

    override fun processEvent(dto: EkoCommentAndUserListDto) {
        // As in CommentDeleted, the cached status is read before persist overwrites it, so a
        // comment that was pending already is not taken off the count again.
        io.reactivex.rxjava3.core.Single.fromCallable {
            (dto.comments?.toList() ?: emptyList()).filter {
                AmityCommentApprovalStatus.enumOf(CommentLocalDataStore().getComment(it.commentId)?.approvalStatus) ==
                    AmityCommentApprovalStatus.PENDING
            }.map { it.commentId }.toSet()
        }
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .flatMapCompletable { wasPendingIds -> CommentEventPersister().persist(dto).doOnComplete {
                // Count changes run only after persist completes. A failed persist is logged and
                // changes nothing.
                val myUserId = AmityCoreClient.getUserId()
                for (comment in dto.comments?.toList() ?: emptyList()) {
                    // The status is read from the event rather than the cache, because persist has
                    // just overwritten the cached comment.
                    val isPending = AmityCommentApprovalStatus.enumOf(comment.approvalStatus) ==
                        AmityCommentApprovalStatus.PENDING
                    if (comment.referenceType == "post" && isPending) {
                        if (comment.commentId !in wasPendingIds) PostCommentCountEngine.queueCommentChangeTask(
                                DeleteTask(comment.referenceId, comment.commentId))
                        // Only the current user's pending comments are tracked, which matches the
                        // removal in CommentDeleted.
                        if (comment.userId == myUserId) {
                            PostCommentCountEngine.addPendingAuthoredComment(comment.referenceId, comment.commentId)
                        }
                    }
                }
            } }
            .doOnError { AmityLog.e(it) }
            .subscribe()
    }
}
