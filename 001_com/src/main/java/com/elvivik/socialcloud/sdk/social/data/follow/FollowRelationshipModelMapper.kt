/*
 * Maps stored follow records to the public follow-relationship model.
 */
package com.elvivik.socialcloud.sdk.social.data.follow

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity

/**
 * A stored follow as a relationship, with both users as stored (null when one is not).
 */
class FollowRelationshipModelMapper : ModelMapper<EkoUserFollowStatusEntity, AmityFollowRelationship>() {

    /**
     * Each mapping runs two user lookups through a new UserRepository, one for the source user and
     * one for the target. The status comes from enumOf on the stored key. The follow id and update
     * time pass through unchanged.
     */
    override fun map(entity: EkoUserFollowStatusEntity): AmityFollowRelationship {
        return AmityFollowRelationship(
            id = entity.followId,
            sourceUserId = entity.sourceUserId,
            sourceUser = UserRepository().getUser(entity.sourceUserId),
            targetUserId = entity.targetUserId,
            targetUser = UserRepository().getUser(entity.targetUserId),
            status = AmityFollowStatus.enumOf(entity.status),
            updatedAt = entity.updatedAt
        )
    }
}
