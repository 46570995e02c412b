/*
 * Builds a query for the reactions of one comment, filtered by reaction name. The Builder collects
 * the comment id and name, build() freezes them, and each call to query() or getPagingData()
 * starts a new use case with those values and converts its result to the io.reactivex Flowable it
 * returns.
 */
package com.elvivik.socialcloud.sdk.social.comment

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.comment.CommentReactionListQueryUseCase
import com.syvavia.ekosdk.internal.usecase.post.ReactionPagingDataUseCase
import io.reactivex.Flowable

/**
 *
 *This class represent a comment reaction query which extract list of reactions of normal comment by commentId and reactionName
 */
class AmityCommentReactionQuery private constructor(
    private val commentId: String,
    private val reactionName: String
) {
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityReaction>> {
        // The older PagedList path, which passes the stored id and name straight to the list use
        // case.
        return CommentReactionListQueryUseCase().execute(commentId, reactionName)
            .toV2()
    }

    fun getPagingData(): Flowable<PagingData<AmityReaction>> {
        // Passing COMMENT tells the shared reaction paging use case which kind of reference the id
        // names.
        return ReactionPagingDataUseCase().execute(
            referenceType = ReactionReferenceType.COMMENT,
            referenceId = commentId,
            reactionName = reactionName
        )
            .toV2()
    }

    /**
     * Builder class
     */
    class Builder(private var commentId: String) {
        /**
         * Stays an empty string if reactionName() is never called, and is passed unchanged to the
         * use cases.
         */
        private var reactionName: String = ""

        /**
         * @param reactionName reaction to filter with.
         * @return builder with reactionName to filter with
         */
        fun reactionName(reactionName: String): Builder {
            this.reactionName = reactionName
            return this
        }

        /**
         * @return build AmityCommentReactionQuery
         */
        fun build(): AmityCommentReactionQuery {
            return AmityCommentReactionQuery(commentId, reactionName)
        }
    }
}
