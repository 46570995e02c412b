/*
 * Approves one comment by its ID through a new CommentRepository and returns that repository's
 * Completable unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.comment

import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import io.reactivex.rxjava3.core.Completable

class ApproveCommentUseCase {

    fun execute(commentId: String): Completable {
        return CommentRepository().approveComment(commentId = commentId)
    }
}
