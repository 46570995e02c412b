/*
 * Exposes paged reactions on one comment as an RxJava 2 Flowable. Each call builds a new
 * ReactionRepository, queries it with the COMMENT reference type and passes the optional
 * reactionName through unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.comment

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType as ReactionReferenceType
import com.syvavia.core.utils.toV2
import io.reactivex.Flowable

class CommentReactionPagingDataUseCase {
    fun execute(commentId: String, reactionName: String?): Flowable<PagingData<AmityReaction>> {
        return ReactionRepository().getReactionPagingData(
            ReactionReferenceType.COMMENT,
            commentId, reactionName
        ).toV2()
    }
}
