/*
 * Converts room DTOs into Room entities for storage, copying the fields one to one. The output
 * keeps the input order, minus the skipped rooms.
 */
package com.elvivik.socialcloud.sdk.core.data.room

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.dto.video.RoomDto
import com.elvivik.socialcloud.sdk.entity.video.room.RoomEntity
import com.google.gson.JsonArray

/**
 * Rooms without a roomId are skipped; null lists are stored as empty ones.
 */
internal class RoomEntityMapper : EntityMapper<RoomDto, RoomEntity>() {

    override fun map(list: List<RoomDto>): List<RoomEntity> = list.mapNotNull { dto ->
        val id = dto.roomId ?: return@mapNotNull null
        RoomEntity().apply {
            roomId = id
            type = dto.type
            targetType = dto.targetType
            targetId = dto.targetId
            referenceType = dto.referenceType
            referenceId = dto.referenceId
            // A missing liveChannelEnabled is stored as false.
            liveChannelEnabled = dto.liveChannelEnabled ?: false
            liveChannelId = dto.liveChannelId
            title = dto.title
            description = dto.description
            thumbnailFileId = dto.thumbnailFileId
            status = dto.status
            // Each participant is added, in order, to a new JsonArray.
            participants = JsonArray().also { array -> dto.participants?.forEach(array::add) }
            livePlaybackUrl = dto.livePlaybackUrl
            durationSeconds = dto.durationSeconds
            parentRoomId = dto.parentRoomId
            childRoomIds = dto.childRoomIds ?: emptyList()
            createdBy = dto.createdBy
            liveAt = dto.liveAt
            endedAt = dto.endedAt
            recordedAt = dto.recordedAt
            isDeleted = dto.isDeleted
            deletedAt = dto.deletedAt
            deletedBy = dto.deletedBy
            metadata = dto.metadata
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
        }
    }
}
