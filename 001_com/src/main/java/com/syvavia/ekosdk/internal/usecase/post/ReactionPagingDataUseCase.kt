package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import io.reactivex.rxjava3.core.Flowable

/**
 * The reactions on a message, post or comment, paged; a null or empty [reactionName] lists every
 * name.
 */
class ReactionPagingDataUseCase {

    fun execute(
        referenceType: AmityReactionReferenceType,
        referenceId: String,
        reactionName: String?,
    ): Flowable<PagingData<AmityReaction>> =
        ReactionRepository().getReactionPagingData(referenceType, referenceId, reactionName)
}
