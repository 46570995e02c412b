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
 * Persists deleted comments and updates the post comment count predictively.
 *
 * The pending state of each post comment is read from the local store before the event is persisted,
 * so that the cached approval status is still available. Comments that were pending are not counted down;
 * instead, pending comments authored by the current user are removed from the pending tracking.
 */
internal class CommentDeleted : CommentEventListener() {
    override val eventName: String = "comment.deleted"

    /**
     * If reading the cache or persisting fails, the error is logged and no count changes are
     * applied.
     */
    override fun processEvent(dto: EkoCommentAndUserListDto) {
        // The cache read has to finish before persist overwrites the stored comment. Running it
        // inside the Single keeps that order on the io scheduler.
        io.reactivex.rxjava3.core.Single.fromCallable { readPendingStateBeforePersist(dto) }
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .flatMapCompletable { wasPendingById ->
                CommentEventPersister()
                    .persist(dto)
                    .doOnComplete { applyCountChanges(dto, wasPendingById) }
            }
            .doOnError { AmityLog.e(it) }
            .subscribe()
    }

    private fun readPendingStateBeforePersist(dto: EkoCommentAndUserListDto): Map<String, Boolean> {
        val dataStore = CommentLocalDataStore()
        // A null comment list gives an empty map. If a comment ID appears twice, the last entry
        // wins.
        return (dto.comments?.toList() ?: emptyList())
            .filter { it.referenceType == "post" }
            .associate { comment ->
                val cachedApprovalStatus = dataStore.getComment(comment.commentId)?.approvalStatus
                val isPending = AmityCommentApprovalStatus.enumOf(cachedApprovalStatus) ==
                    AmityCommentApprovalStatus.PENDING
                comment.commentId to isPending
            }
    }

    internal fun applyCountChanges(dto: EkoCommentAndUserListDto, wasPendingById: Map<String, Boolean>) {
        val myUserId = AmityCoreClient.getUserId()
        for (comment in dto.comments?.toList() ?: emptyList()) {
            if (comment.referenceType != "post") continue
            // A comment that is not in the map is treated as not pending, so it is counted down.
            val wasPending = wasPendingById[comment.commentId] ?: false
            // When a comment turned pending, its update already queued a DeleteTask, so queuing
            // another here would count it down twice.
            if (wasPending) {
                if (comment.userId == myUserId) {
                    PostCommentCountEngine.removePendingAuthoredComment(comment.referenceId, comment.commentId)
                }
                continue
            }
            PostCommentCountEngine.queueCommentChangeTask(DeleteTask(comment.referenceId, comment.commentId))
        }
    }
}
