/*
 * Converts a community membership payload into its stored entity through the single MAPPER,
 * copying most fields unchanged.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityMembershipDto
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

interface EkoCommunityMembershipMapper : EkoObjectMapper<EkoCommunityMembershipDto, CommunityMembershipEntity> {

    companion object {

        @JvmField
        val MAPPER: EkoCommunityMembershipMapper = object : EkoCommunityMembershipMapper {
            override fun map(dto: EkoCommunityMembershipDto) = CommunityMembershipEntity().apply {
                communityId = dto.communityId
                userId = dto.userId
                channelId = dto.channelId
                communityMembership = dto.communityMembership
                // An explicit isBanned wins; when it is null, a membership of "banned" means
                // banned, and anything else, null included, means not banned.
                isBanned = dto.isBanned ?: (dto.communityMembership == "banned")
                // Null lists become empty wrappers, so entities from this mapper never hold null
                // roles or permissions.
                roles = AmityRoles(dto.roles.orEmpty())
                permissions = AmityPermissions(dto.permissions.orEmpty())
                createdAt = dto.createdAt
                updatedAt = dto.updatedAt
            }
        }
    }
}
