/*
 * Comment events: each carries the comments with their authors and files, stored as a comment
 * answer is, so live comments and comment lists show the change; a comment that enters or leaves a
 * post's published comments moves the post's comment count.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.social.data.comment.CommentEventPersister
import com.elvivik.socialcloud.sdk.social.data.post.engine.ApproveTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.CreateTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.PostCommentCountEngine
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import org.joda.time.DateTime
import kotlin.reflect.KClass

internal abstract class CommentEventListener : MqttEventListener<EkoCommentAndUserListDto>() {

    override val type: KClass<EkoCommentAndUserListDto> = EkoCommentAndUserListDto::class

    override fun processEvent(dto: EkoCommentAndUserListDto) {
        CommentEventPersister().persist(dto).blockingAwait()
    }

    protected fun postComments(dto: EkoCommentAndUserListDto) = dto.comments.filter { it.referenceType == "post" }
}

/** A published comment counts on its post; my pending one is counted as mine only. */
internal class CommentCreated : CommentEventListener() {
    override val eventName: String = "comment.created"

    override fun processEvent(dto: EkoCommentAndUserListDto) {
        super.processEvent(dto)
        postComments(dto).forEach {
            when (AmityCommentApprovalStatus.enumOf(it.approvalStatus)) {
                AmityCommentApprovalStatus.APPROVED ->
                    PostCommentCountEngine.queueCommentChangeTask(CreateTask(it.referenceId, it.commentId, it.createdAt ?: DateTime.now()))
                AmityCommentApprovalStatus.PENDING ->
                    if (it.userId == AmityCoreClient.getUserId()) PostCommentCountEngine.addPendingAuthoredComment(it.referenceId, it.commentId)
                else -> Unit
            }
        }
    }
}

/** An approved comment leaves the review queue and counts on its post. */
internal class CommentApproved : CommentEventListener() {
    override val eventName: String = "comment.approved"

    override fun processEvent(dto: EkoCommentAndUserListDto) {
        super.processEvent(dto)
        postComments(dto).forEach {
            PostCommentCountEngine.queueCommentChangeTask(ApproveTask(it.referenceId, it.commentId))
            PostCommentCountEngine.reconcileApprovedComment(it.referenceId, it.commentId)
        }
    }
}

internal class CommentFlagged : CommentEventListener() {
    override val eventName: String = "comment.flagged"
}

internal class CommentUnflagged : CommentEventListener() {
    override val eventName: String = "comment.unflagged"
}

internal class CommentReactionAdded : CommentEventListener() {
    override val eventName: String = "comment.reactionAdded"
}

internal class CommentReactionRemoved : CommentEventListener() {
    override val eventName: String = "comment.reactionRemoved"
}
