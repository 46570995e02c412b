package com.elvivik.socialcloud.sdk.social.data.event

import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVP
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.syvavia.ekosdk.internal.api.dto.EventRSVPDto
import org.joda.time.DateTime

internal class EventRSVPRepository {
    /**
     * Missing ids and path become empty strings and missing timestamps become the current time, so
     * none of them is ever null; event and user always start null.
     */
    private fun mapToAmityEventRSVP(dto: EventRSVPDto) = AmityEventRSVP(
        rsvpId = dto.rsvpId ?: "",
        status = AmityEventRSVPStatus.enumOf(dto.status),
        eventId = dto.eventId ?: "",
        event = null,
        userId = dto.userId ?: "",
        user = null,
        createdAt = dto.createdAt ?: DateTime.now(),
        updatedAt = dto.updatedAt ?: DateTime.now(),
        path = dto.path ?: ""
    )
}
