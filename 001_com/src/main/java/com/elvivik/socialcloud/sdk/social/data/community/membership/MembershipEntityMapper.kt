/*
 * Converts a list of community membership DTOs into membership entities by passing each element
 * through the shared EkoCommunityMembershipMapper instance.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityMembershipDto
import com.syvavia.ekosdk.internal.api.mapper.EkoCommunityMembershipMapper
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

internal class MembershipEntityMapper : EntityMapper<EkoCommunityMembershipDto, CommunityMembershipEntity>() {

    override fun map(list: List<EkoCommunityMembershipDto>): List<CommunityMembershipEntity> {
        // The result has one entity per DTO, in input order, so an empty list maps to an empty
        // list.
        return list.map { dto -> EkoCommunityMembershipMapper.MAPPER.map(dto) }
    }
}
