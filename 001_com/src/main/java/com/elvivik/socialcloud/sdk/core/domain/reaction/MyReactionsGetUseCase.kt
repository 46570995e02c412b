package com.elvivik.socialcloud.sdk.core.domain.reaction

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.syvavia.ekosdk.internal.data.UserDatabase

/**
 * The names of the current user's reactions on a stored object, as the server last sent them.
 * Only messages keep them in this database so far; other objects have none stored.
 */
class MyReactionsGetUseCase {

    fun execute(referenceType: AmityReactionReferenceType, referenceId: String): List<String> = when (referenceType) {
        AmityReactionReferenceType.MESSAGE -> UserDatabase.get().messageDao().getByIdNow(referenceId)?.myReactions.orEmpty()
        AmityReactionReferenceType.POST, AmityReactionReferenceType.COMMENT -> emptyList()
    }
}
