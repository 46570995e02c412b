package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.EkoFollowEventDto
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto

/**
 * Stores what a follow event carries as a follow query result is stored: files, users, follows
 * and follow counts.
 */
object EkoFollowEventPersister {

    fun persist(dto: EkoFollowEventDto) {
        EkoFollowQueryMapper.MAPPER.map(EkoFollowQueryDto(dto.follows.orEmpty(), dto.followCounts, dto.users, dto.files))
    }
}
