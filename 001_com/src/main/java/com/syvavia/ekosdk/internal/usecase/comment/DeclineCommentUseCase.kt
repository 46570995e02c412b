/*
 * Declines one comment by its ID through a new CommentRepository, passing an optional reason that
 * may be null, and returns its Completable unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.comment

import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import io.reactivex.rxjava3.core.Completable

class DeclineCommentUseCase {

    fun execute(commentId: String, reason: String?): Completable {
        return CommentRepository().declineComment(commentId = commentId, reason = reason)
    }
}
