/*
 * Flags or unflags a single comment, always with the SPAM flag type. It runs the matching use case
 * and converts the result with toV2 into the io.reactivex Completable that the public methods
 * return.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.report.AmityFlagType
import com.syvavia.ekosdk.internal.report.AmityFlagger
import com.syvavia.ekosdk.internal.usecase.comment.FlagCommentUseCase
import com.syvavia.ekosdk.internal.usecase.comment.UnFlagCommentUseCase

import io.reactivex.Completable

class AmityCommentFlagger internal constructor(private val commentId: String) : AmityFlagger() {

    /**
     * The private vararg overloads can send several flag types in one call, but the public methods
     * pass only SPAM.
     */
    private fun flag(vararg flagType: AmityFlagType): Completable {
        return FlagCommentUseCase().execute(commentId, *flagType).toV2()
    }

    private fun unflag(vararg flagType: AmityFlagType): Completable {
        // Mirrors flag() but runs the unflag use case for the same comment ID.
        return UnFlagCommentUseCase().execute(commentId, *flagType).toV2()
    }

    /**
     * Flag a comment
     */
    fun flag(): Completable = flag(AmityFlagType.SPAM)

    /**
     * Unflag a comment
     */
    fun unflag(): Completable = unflag(AmityFlagType.SPAM)

}
