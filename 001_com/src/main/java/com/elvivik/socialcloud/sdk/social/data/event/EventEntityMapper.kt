/*
 * Turns event DTOs from the server into Room entities, copying each field across one to one.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.syvavia.ekosdk.internal.api.dto.EventDto

/**
 * An event without an id is dropped. A community-origin event targets its origin community.
 */
internal class EventEntityMapper : EntityMapper<EventDto, EventEntity>() {

    /**
     * mapNotNull keeps the input order and skips DTOs for which the lambda returns null. The
     * result can therefore be shorter than the input.
     */
    override fun map(list: List<EventDto>): List<EventEntity> = list.mapNotNull { dto ->
        val id = dto.eventId ?: return@mapNotNull null
        EventEntity().apply {
            publicId = dto.publicId
            eventId = id
            title = dto.title
            description = dto.description
            type = dto.type
            status = dto.status
            startTime = dto.startTime
            endTime = dto.endTime
            coverImageFileId = dto.coverImageFileId
            originType = dto.originType
            originId = dto.originId
            // Absent flags and counts are stored as false and 0, instead of null.
            isOriginPublic = dto.isOriginPublic ?: false
            userId = dto.userId
            discussionCommunityId = dto.discussionCommunityId
            // Example: originType "community" with originId "c1" stores targetCommunityId "c1".
            // Any other origin type stores null, even when an originId is present.
            targetCommunityId = if (dto.originType == "community") dto.originId else null
            postId = dto.postId
            rsvpCount = dto.rsvpCount ?: 0
            interestedCount = dto.interestedCount ?: 0
            isLocationVisible = dto.isLocationVisible ?: false
            location = dto.location
            externalUrl = dto.externalUrl
            metadata = dto.metadata
            path = dto.path
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
        }
    }
}
