/*
 * Builds a query for the reactions on one post and runs it through the shared reaction paging use
 * case with the POST reference type.
 */
package com.elvivik.socialcloud.sdk.api.social.post.reaction

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.syvavia.ekosdk.internal.usecase.post.ReactionPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

@Deprecated("Use AmityCoreClient.newReactionRepository().getReactions() instead")
class AmityPostReactionQuery private constructor(private val postId: String, private val reactionName: String?) {


    fun query(): Flowable<PagingData<AmityReaction>> {
        return ReactionPagingDataUseCase().execute(AmityReactionReferenceType.POST, postId, reactionName)
    }

    class Builder(private val postId: String) {

        /**
         * The comment and message queries default to an empty string, but this one stays null when
         * no name is set, and the null is passed to the use case.
         */
        private var reactionName: String? = null

        fun reactionName(reactionName: String) = apply {
            this.reactionName = reactionName
        }

        fun build(): AmityPostReactionQuery {
            return AmityPostReactionQuery(postId, reactionName)
        }
    }
}
