package com.elvivik.socialcloud.sdk.api.social.comment

import com.elvivik.socialcloud.sdk.api.social.comment.create.AmityTextCommentCreator
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentQuery
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentReviewQueueQuery
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.usecase.comment.ApproveCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.DeclineCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.DeleteCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.EditCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.FlagCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.LatestCommentQueryUseCase
import com.syvavia.ekosdk.internal.usecase.comment.ObserveSingleCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.UnFlagCommentUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/**
 * Comment jobs. Calls that take an id fail with IllegalArgumentException when it is blank, and with
 * an AmityException when the server refuses them.
 */
class AmityCommentRepository internal constructor() {

    /** Picks what a new comment is on; [commentId] is the id to give it, a new one by default. */
    fun createComment(commentId: String? = null): Target = Target(commentId)

    class Target internal constructor(private val commentId: String?) {
        fun post(postId: String): TypeSelector = TypeSelector(REFERENCE_POST, postId, commentId)

        fun content(contentId: String): TypeSelector = TypeSelector(REFERENCE_CONTENT, contentId, commentId)
    }

    class TypeSelector internal constructor(private val referenceType: String, private val referenceId: String, private val commentId: String?) {
        private var parentId: String? = null

        /** Makes the comment a reply to [parentId]. */
        fun parentId(parentId: String?) = apply { this.parentId = parentId }

        fun with(): TypeSelector = this

        fun text(text: String): AmityTextCommentCreator.Builder = AmityTextCommentCreator.Builder()
            .referenceType(referenceType).referenceId(referenceId).parentId(parentId).commentId(commentId).text(text)
    }

    /** The comment as a live object: the stored copy, then again after it is fetched and each time it changes. */
    fun getComment(commentId: String): Flowable<AmityComment> = ObserveSingleCommentUseCase().execute(commentId)

    /** The approved comments on a post, paged. */
    fun getComments(postId: String): AmityCommentQuery.Builder = AmityCommentQuery.Builder(REFERENCE_POST, postId)

    fun getContentComments(contentId: String): AmityCommentQuery.Builder = AmityCommentQuery.Builder(REFERENCE_CONTENT, contentId)

    /** The newest approved comment on a post, or among the replies to [parentId]; emits again when it changes. */
    fun getLatestComment(postId: String, parentId: String? = null): Flowable<AmityComment> =
        LatestCommentQueryUseCase().execute(REFERENCE_POST, postId, parentId)

    /** Replaces the text (and with [mentionUserIds], the mentions) of a comment. */
    fun editComment(commentId: String, text: String, mentionUserIds: List<String>? = null, metadata: JsonObject? = null): Completable =
        Completable.defer {
            require(text.isNotEmpty()) { "a comment needs a text" }
            EditCommentUseCase().execute(
                commentId, JsonObject().apply { addProperty("text", text) }, null, metadata,
                mentionUserIds?.let { listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, it)) }
            )
        }

    fun softDeleteComment(commentId: String): Completable = DeleteCommentUseCase().execute(commentId, false)

    fun hardDeleteComment(commentId: String): Completable = DeleteCommentUseCase().execute(commentId, true)

    fun flagComment(commentId: String, reason: AmityContentFlagReason = AmityContentFlagReason.CommunityGuidelines): Completable =
        FlagCommentUseCase().execute(commentId, reason)

    fun unflagComment(commentId: String): Completable = UnFlagCommentUseCase().execute(commentId)

    /** The comments of a community waiting for review. */
    fun getCommentReviewQueue(communityId: String): AmityCommentReviewQueueQuery.Builder = AmityCommentReviewQueueQuery.Builder(communityId)

    fun approveComment(commentId: String): Completable = ApproveCommentUseCase().execute(commentId)

    fun declineComment(commentId: String, reason: String? = null): Completable = DeclineCommentUseCase().execute(commentId, reason)

    private companion object {
        const val REFERENCE_POST = "post"
        const val REFERENCE_CONTENT = "content"
    }
}
