/*
 * Turns a stored community membership entity into the AmityCommunityMember model, replacing null
 * entity fields with defaults.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

internal class MembershipModelMapper : ModelMapper<CommunityMembershipEntity, AmityCommunityMember>() {

    override fun map(entity: CommunityMembershipEntity): AmityCommunityMember {
        // The community id, user id and timestamps are copied as they are. A null channel id
        // becomes an empty string, a null ban flag becomes false, and null roles or permissions
        // become default-constructed AmityRoles and AmityPermissions. The user is always left null
        // here.
        return AmityCommunityMember(
                communityId = entity.communityId,
                userId = entity.userId,
                channelId = entity.channelId ?: "",
                isBanned = entity.isBanned ?: false,
                roles = entity.roles ?: AmityRoles(),
                permissions = entity.permissions ?: AmityPermissions(),
                createdAt = entity.createdAt,
                updatedAt = entity.updatedAt,
                user = null
        )
    }
}
