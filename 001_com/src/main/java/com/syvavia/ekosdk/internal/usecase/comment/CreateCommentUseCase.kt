/*
 * Creates a comment against a reference type and ID, optionally as a reply under parentId and with
 * a given commentId, then composes the repository's result into an AmityComment.
 */
package com.syvavia.ekosdk.internal.usecase.comment

import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import com.elvivik.socialcloud.sdk.social.domain.comment.CommentComposerUseCase
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class CreateCommentUseCase {
    /**
     * links defaults to null and isOptimistic to true, so a caller that omits both gets an
     * optimistic create with no links; attachments, metadata, data and mentionees may also be
     * null.
     */
    fun execute(
        referenceType: String,
        referenceId: String,
        parentId: String?,
        commentId: String?,
        data: JsonObject?,
        dataTypes: List<String>,
        attachments: JsonArray?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        links: List<AmityLink>? = null,
        isOptimistic:Boolean = true
    ): Single<AmityComment> {
        val repository = CommentRepository()
        // Only a success value is composed; an error from createComment passes through map to the
        // subscriber unchanged.
        return repository.createComment(referenceType,referenceId ,parentId ,commentId ,data , dataTypes ,attachments ,metadata, mentionees = mentionees, links = links, isOptimistic = isOptimistic).map {
            CommentComposerUseCase().execute(it)
        }
    }
}
