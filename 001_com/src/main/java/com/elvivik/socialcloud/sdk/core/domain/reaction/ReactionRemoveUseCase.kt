package com.elvivik.socialcloud.sdk.core.domain.reaction

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import io.reactivex.rxjava3.core.Completable

/**
 * Removes the current user's reaction; one the user does not have completes with no change.
 */
class ReactionRemoveUseCase {

    fun execute(referenceType: AmityReactionReferenceType, referenceId: String, reactionName: String): Completable =
        Completable.defer {
            if (reactionName !in MyReactionsGetUseCase().execute(referenceType, referenceId)) Completable.complete()
            else ReactionRepository().removeReaction(referenceType, referenceId, reactionName)
        }
}
