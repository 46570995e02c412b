package com.elvivik.socialcloud.sdk.api.core.reaction

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.domain.reaction.ReactionAddUseCase
import com.elvivik.socialcloud.sdk.core.domain.reaction.ReactionRemoveUseCase
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.syvavia.ekosdk.internal.usecase.post.ReactionPagingDataUseCase
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/**
 * Repository to add and remove reactions and to list who reacted to a reference, handed out by
 * AmityCoreClient.newReactionRepository().
 */
class AmityReactionRepository {

    /** Adds the current user's [reactionName] reaction; a blank name throws at once. */
    fun addReaction(referenceType: AmityReactionReferenceType, referenceId: String, reactionName: String): Completable {
        EkoPreconditions.checkValidParameter(reactionName, "reactionName")
        return ReactionAddUseCase().execute(referenceType, referenceId, reactionName)
    }

    /** Removes the current user's [reactionName] reaction; a blank name throws at once. */
    fun removeReaction(referenceType: AmityReactionReferenceType, referenceId: String, reactionName: String): Completable {
        EkoPreconditions.checkValidParameter(reactionName, "reactionName")
        return ReactionRemoveUseCase().execute(referenceType, referenceId, reactionName)
    }

    /** Who reacted to the reference, of [reactionName] only when it is given. */
    fun getReactions(
        referenceType: AmityReactionReferenceType,
        referenceId: String,
        reactionName: String? = null,
    ): Flowable<PagingData<AmityReaction>> = ReactionPagingDataUseCase().execute(referenceType, referenceId, reactionName)
}
