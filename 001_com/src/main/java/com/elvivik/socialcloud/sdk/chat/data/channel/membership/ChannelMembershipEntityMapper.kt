/*
 * Turns server channel membership records into stored membership rows, one row per record and in
 * the same order; it reads only the record and touches no database.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.api.dto.EkoChannelMembershipDto
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

class ChannelMembershipEntityMapper : EntityMapper<EkoChannelMembershipDto, ChannelMembershipEntity>() {

    override fun map(list: List<EkoChannelMembershipDto>): List<ChannelMembershipEntity> {
        return list.map { dto ->
            ChannelMembershipEntity().apply {
                // The id joins channel and user with a slash, so channel c1 and user u1 give id
                // c1/u1, and the same pair always maps to the same row id;
                // ChannelMembershipLocalDataStore builds its own rows' ids the same way.
                setId("${dto.channelId}/${dto.userId}")
                channelId = dto.channelId
                userId = dto.userId
                // The membership text passes through AmityMembershipType, so the row holds that
                // type's apiKey rather than the raw server text.
                membership = AmityMembershipType.enumOf(dto.membership).apiKey
                roles = AmityRoles(dto.roles ?: emptyList())
                permissions = AmityPermissions(dto.permissions ?: emptyList())
                // Missing counters and flags default to zero and false, so these fields get a
                // value even when the server leaves them out.
                readToSegment = dto.readToSegment ?: 0
                lastMentionedSegment = dto.lastMentionedSegment ?: 0
                isMuted = dto.isMuted ?: false
                isBanned = dto.isBanned ?: false
                createdAt = dto.createdAt
                updatedAt = dto.updatedAt
            }
        }
    }
}
