/*
 * Runs a comment edit. Subclasses supply the type-specific data through getData(), and apply()
 * sends that data with the id, metadata and mentions to the edit use case.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.comment.EditCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.ObserveSingleCommentUseCase
import com.google.gson.JsonObject
import io.reactivex.Single

abstract class CommentEditor(
    private val commentId: String,
    private val metadata: JsonObject?,
    private val mentionees: List<AmityMentioneeTarget>?
) {
    internal abstract fun getData(): JsonObject

    /**
     * getData() is called again on every apply().
     */
    fun apply(): Single<AmityComment> {
        return EditCommentUseCase()
            .execute(
                commentId,
                getData(),
                null,
                metadata,
                mentionees
            )
            .andThen(ObserveSingleCommentUseCase().execute(commentId).firstOrError())
            .toV2()
    }
}
