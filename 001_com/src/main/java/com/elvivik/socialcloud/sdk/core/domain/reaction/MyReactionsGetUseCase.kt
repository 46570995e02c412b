package com.elvivik.socialcloud.sdk.core.domain.reaction

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.syvavia.ekosdk.internal.data.UserDatabase

/**
 * The names of the current user's reactions on a stored object: a message keeps them on its row
 * as the server sent them, a post or comment in the reaction table.
 */
class MyReactionsGetUseCase {

    fun execute(referenceType: AmityReactionReferenceType, referenceId: String): List<String> = when (referenceType) {
        AmityReactionReferenceType.MESSAGE -> UserDatabase.get().messageDao().getByIdNow(referenceId)?.myReactions.orEmpty()
        AmityReactionReferenceType.POST, AmityReactionReferenceType.COMMENT -> ReactionRepository().getMyReactionNames(referenceType, referenceId)
    }
}
