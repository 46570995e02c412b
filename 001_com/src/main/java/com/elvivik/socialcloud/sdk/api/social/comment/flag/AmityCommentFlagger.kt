/*
 * Flags or unflags one comment by handing its ID to a new flag or unflag use case on each call,
 * and returns that use case's Completable unchanged.
 */
package com.elvivik.socialcloud.sdk.api.social.comment.flag

import com.elvivik.socialcloud.sdk.api.core.flag.AmityFlagger
import com.syvavia.ekosdk.internal.usecase.comment.FlagCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.UnFlagCommentUseCase
import io.reactivex.rxjava3.core.Completable

@Deprecated("Use AmitySocialClient.newCommentRepository() instead")
class AmityCommentFlagger(private val commentId: String) : AmityFlagger() {
    fun flag(): Completable = FlagCommentUseCase().execute(commentId)

    fun unflag(): Completable = UnFlagCommentUseCase().execute(commentId)
}
