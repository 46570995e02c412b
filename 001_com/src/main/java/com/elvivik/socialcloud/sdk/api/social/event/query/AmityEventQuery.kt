/*
 * Builds an event query from optional filters and turns it into a paged stream of events. The
 * nested Builder gathers settings through chained setters that each return the same builder, and
 * build() packs them into an AmityEventQueryOption held by the new query. query() hands every
 * option to a GetEventPagingDataUseCase and returns its Flowable of PagingData.
 */
package com.elvivik.socialcloud.sdk.api.social.event.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.syvavia.ekosdk.internal.usecase.event.GetEventPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

class AmityEventQuery(private val options: AmityEventQueryOption) {

    /**
     * Each call makes a new use case and a new Flowable. Arguments go by position, and originId
     * and userId share the type String?, so swapping them would still compile but filter on the
     * wrong field.
     */
    fun query(): Flowable<PagingData<AmityEvent>> =
        GetEventPagingDataUseCase().execute(
            options.originType,
            options.originId,
            options.userId,
            options.status,
            options.type,
            options.onlyAttendee,
            options.excludeOwnEvents,
            options.sortBy,
            options.orderBy
        )

    class Builder {
        // Filters never set stay null when passed on, while sorting falls back to START_TIME in
        // ASCENDING order.
        private var originType: AmityEventOriginType? = null
        private var originId: String? = null
        private var userId: String? = null
        private var status: AmityEventStatus? = null
        private var type: AmityEventType? = null
        private var onlyAttendee: Boolean? = null
        private var excludeOwnEvents: Boolean? = null
        private var sortBy: AmityEventSortOption = AmityEventSortOption.START_TIME
        private var orderBy: AmityEventOrderOption = AmityEventOrderOption.ASCENDING

        fun originType(originType: AmityEventOriginType) = apply { this.originType = originType }

        fun originId(originId: String) = apply { this.originId = originId }

        fun userId(userId: String) = apply { this.userId = userId }

        fun status(status: AmityEventStatus) = apply { this.status = status }

        fun type(type: AmityEventType) = apply { this.type = type }

        fun onlyAttendee(onlyAttendee: Boolean) = apply { this.onlyAttendee = onlyAttendee }

        fun excludeOwnEvents(excludeOwnEvents: Boolean) =
            apply { this.excludeOwnEvents = excludeOwnEvents }

        fun sortBy(sortBy: AmityEventSortOption) = apply { this.sortBy = sortBy }
        fun orderBy(orderBy: AmityEventOrderOption) = apply { this.orderBy = orderBy }
        // Setters reassign fields rather than mutate values, so queries already built keep the
        // settings they had.
        fun build() = AmityEventQuery(
            AmityEventQueryOption(originType,
                originId,
                userId,
                status,
                type,
                onlyAttendee,
                excludeOwnEvents,
                sortBy,orderBy)
        )

    }
}
