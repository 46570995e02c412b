/*
 * Builds a follow relationship from a stored follow-status row. Both user ids are resolved into
 * full AmityUser objects, and the stored status is converted into the AmityFollowStatus enum. So
 * each mapping does two user lookups.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.domain.user.UserComposerUseCase
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity

class EkoUserFollowStatusMapper {

    /**
     * When a user id has no stored user, sourceUser or targetUser is left null rather than causing
     * the mapping to fail.
     */
    private fun mapper(entity: EkoUserFollowStatusEntity): AmityFollowRelationship {
        return AmityFollowRelationship(
            id = entity.id,
            updatedAt = entity.updatedAt,
            sourceUser = getUser(entity.sourceUserId),
            targetUser = getUser(entity.targetUserId),
            followStatus = AmityFollowStatus.enumOf(entity.status),
        )
    }

    /**
     * A new repository and composer are created on every call. The composer runs only when the
     * repository returns a user; otherwise the result is null.
     */
    private fun getUser(userId : String): AmityUser? = UserRepository().getUser(userId)?.let {
        UserComposerUseCase().execute(it)
    }

    fun map(entity: EkoUserFollowStatusEntity): AmityFollowRelationship {
        return mapper(entity)
    }
}
