/*
 * Holds one event query's filter and sort settings as an immutable value, and is what
 * AmityEventQuery passes to the paging use case.
 */
package com.elvivik.socialcloud.sdk.api.social.event.query

import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType

data class AmityEventQueryOption(val originType: AmityEventOriginType? = null,
                                 val originId: String? = null,
                                 val userId: String? = null,
                                 val status: AmityEventStatus? = null,
                                 val type: AmityEventType? = null,
                                 val onlyAttendee: Boolean? = null,
                                 val excludeOwnEvents: Boolean? = null,
                                 val sortBy: AmityEventSortOption = AmityEventSortOption.START_TIME,
                                 val orderBy: AmityEventOrderOption = AmityEventOrderOption.ASCENDING)
