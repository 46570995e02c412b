/*
 * Builds a query for the reactions on one comment and runs it through the shared reaction paging
 * use case with the COMMENT reference type.
 */
package com.elvivik.socialcloud.sdk.api.social.comment.reaction

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.syvavia.ekosdk.internal.usecase.post.ReactionPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

@Deprecated("Use AmityCoreClient.newReactionRepository().getReactions() instead")
class AmityCommentReactionQuery private constructor(private val commentId: String, private val reactionName: String) {


    fun query(): Flowable<PagingData<AmityReaction>> {
        return ReactionPagingDataUseCase().execute(AmityReactionReferenceType.COMMENT, commentId, reactionName)
    }

    class Builder(private var commentId: String) {

        /**
         * This holds an empty string when reactionName() is never called, and that empty value is
         * passed on to the use case as it is.
         */
        private var reactionName: String = ""

        fun reactionName(reactionName: String) = apply {
            this.reactionName = reactionName
        }

        fun build(): AmityCommentReactionQuery {
            return AmityCommentReactionQuery(commentId, reactionName)
        }
    }



}
