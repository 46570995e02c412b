/*
 * Turns a stored follow-count row into the public follow-info model by copying its three counts
 * field by field.
 */
package com.elvivik.socialcloud.sdk.core.data.follow.info

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.core.follow.AmityMyFollowInfo
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity

class MyFollowInfoModelMapper : ModelMapper<EkoFollowCountEntity, AmityMyFollowInfo>() {

    override fun map(entity: EkoFollowCountEntity): AmityMyFollowInfo {
        // The entity's pendingCount becomes pendingRequestCount, and the other two counts keep
        // their names.
        return AmityMyFollowInfo(
            followerCount = entity.followerCount,
            followingCount = entity.followingCount,
            pendingRequestCount = entity.pendingCount
        )
    }
}
