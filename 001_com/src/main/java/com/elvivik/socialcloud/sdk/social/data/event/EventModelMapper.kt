/*
 * Builds the public AmityEvent from a stored event. Missing text becomes an empty string and
 * missing times become DateTime(0), the Unix epoch, so those fields are never null in the model.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import org.joda.time.DateTime

/**
 * Creator, cover image and target community are left for EventComposerUseCase to fill.
 */
internal class EventModelMapper : ModelMapper<EventEntity, AmityEvent>() {

    /**
     * publicId falls back to eventId when the server sent none. Type, status and origin type are
     * turned into enums by enumOf from the stored key strings. Counts and flags are copied as
     * stored, since the entity mapper already replaced missing values with 0 and false.
     */
    override fun map(entity: EventEntity): AmityEvent = AmityEvent(
        publicId = entity.publicId ?: entity.eventId,
        eventId = entity.eventId,
        title = entity.title ?: "",
        description = entity.description ?: "",
        type = AmityEventType.enumOf(entity.type),
        status = AmityEventStatus.enumOf(entity.status),
        startTime = entity.startTime ?: DateTime(0),
        endTime = entity.endTime,
        coverImageFileId = entity.coverImageFileId,
        coverImage = null,
        originType = AmityEventOriginType.enumOf(entity.originType),
        originId = entity.originId ?: "",
        isOriginPublic = entity.isOriginPublic,
        userId = entity.userId ?: "",
        creator = null,
        discussionCommunityId = entity.discussionCommunityId,
        targetCommunity = null,
        postId = entity.postId,
        rsvpCount = entity.rsvpCount,
        interestedCount = entity.interestedCount,
        isLocationVisible = entity.isLocationVisible,
        location = entity.location,
        externalUrl = entity.externalUrl,
        createdAt = entity.createdAt ?: DateTime(0),
        updatedAt = entity.updatedAt ?: DateTime(0),
        path = entity.path ?: ""
    )
}
