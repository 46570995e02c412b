package com.syvavia.ekosdk.internal.usecase.comment

import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import com.elvivik.socialcloud.sdk.social.domain.comment.CommentComposerUseCase
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import com.syvavia.ekosdk.internal.util.Rx3Amity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/** Reports a comment. */
class FlagCommentUseCase {
    fun execute(commentId: String, reason: AmityContentFlagReason = AmityContentFlagReason.CommunityGuidelines): Completable =
        Completable.defer { CommentRepository().flagComment(EkoPreconditions.checkValidId(commentId, "commentId"), reason) }
}

/** Withdraws the current user's report of a comment. */
class UnFlagCommentUseCase {
    fun execute(commentId: String): Completable =
        Completable.defer { CommentRepository().unflagComment(EkoPreconditions.checkValidId(commentId, "commentId")) }
}

/** Changes a comment's content; only its creator may. */
class EditCommentUseCase {
    fun execute(
        commentId: String,
        data: JsonObject?,
        attachments: JsonArray?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        links: List<AmityLink>? = null,
    ): Completable = Completable.defer {
        CommentRepository().editComment(EkoPreconditions.checkValidId(commentId, "commentId"), data, attachments, metadata, mentionees, links)
    }
}

/** Deletes a comment, for good with [hardDelete]. */
class DeleteCommentUseCase {
    fun execute(commentId: String, hardDelete: Boolean = false): Completable =
        Completable.defer { CommentRepository().deleteComment(EkoPreconditions.checkValidId(commentId, "commentId"), hardDelete) }
}

/** One comment as a live object: the stored copy, then again after it is fetched and each time it changes. */
class ObserveSingleCommentUseCase {
    fun execute(commentId: String): Flowable<AmityComment> = Flowable.defer {
        val id = EkoPreconditions.checkValidId(commentId, "commentId")
        Rx3Amity.safeMergeFlowableWithCompletable(CommentRepository().observeComment(id), CommentRepository().fetchComment(id))
            .map { CommentComposerUseCase().execute(it) }
    }
}

/** The newest approved comment on a reference, or among the replies to a parent. */
class LatestCommentQueryUseCase {
    fun execute(referenceType: String, referenceId: String, parentId: String?): Flowable<AmityComment> = Flowable.defer {
        CommentRepository().getLatestComment(referenceType, EkoPreconditions.checkValidId(referenceId, "referenceId"), parentId)
            .map { CommentComposerUseCase().execute(it) }
    }
}

/**
 * Comments newly stored for the reference that a comment list has not fetched yet; the key creator
 * and nonce name that list.
 */
class CommentReactorUseCase {
    fun execute(
        referenceId: String,
        referenceType: String,
        parentId: String?,
        isDeleted: Boolean?,
        keyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
    ): Flowable<AmityComment> = CommentRepository().getLatestComment(keyCreator, nonce)
        .filter { it.getReferenceId() == referenceId && it.getReferenceType() == referenceType && it.getParentId() == parentId && (isDeleted == null || it.isDeleted() == isDeleted) }
}
