/*
 * Converts a stored reaction row into the public AmityReaction; map is the only public path and
 * just delegates to the private mapper.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.syvavia.core.utils.requiredNonNull
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity

class AmityReactionMapper {

    private fun mapper(entity: EkoReactionEntity) : AmityReaction {
        return AmityReaction(
                entity.reactionId,
                entity.referenceType,
                entity.referenceId,
                entity.reactionName,
                entity.userId,
                requiredNonNull(entity.userDisplayName),
                entity.createdAt
        )
    }

    fun map(entity:EkoReactionEntity) = mapper(entity)
}
