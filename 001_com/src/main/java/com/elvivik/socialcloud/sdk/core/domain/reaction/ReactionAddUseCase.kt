package com.elvivik.socialcloud.sdk.core.domain.reaction

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import io.reactivex.rxjava3.core.Completable

/**
 * Adds the current user's reaction; one the user already has completes with no change.
 */
class ReactionAddUseCase {

    fun execute(referenceType: AmityReactionReferenceType, referenceId: String, reactionName: String): Completable =
        Completable.defer {
            if (reactionName in MyReactionsGetUseCase().execute(referenceType, referenceId)) Completable.complete()
            else ReactionRepository().addReaction(referenceType, referenceId, reactionName)
        }
}
