/*
 * Translates SDK enums and options into the string parameters of EventApi and sends each request
 * through the shared HTTP client. Every public method is a thin wrapper over call. call obtains
 * the EventApi service from AmityHttpClient as a Single and then runs the request on it, so
 * nothing is sent until the returned Single is subscribed.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EventListDto
import com.syvavia.ekosdk.internal.api.dto.EventRSVPListDto
import io.reactivex.rxjava3.core.Single

/**
 * Holds no state, and EventRepository creates a fresh instance for each use.
 */
internal class EventRemoteDataStore {

    /**
     * If the client lookup fails, the returned Single fails without sending any request.
     */
    private fun <T : Any> call(request: (EventApi) -> Single<T>): Single<T> =
        AmityHttpClient.get(EventApi::class).flatMap(request)

    fun queryEvents(
        originType: AmityEventOriginType?,
        originId: String?,
        userId: String?,
        status: AmityEventStatus?,
        type: AmityEventType?,
        onlyAttendee: Boolean?,
        excludeOwnEvents: Boolean?,
        sortBy: AmityEventSortOption,
        orderBy: AmityEventOrderOption,
        limit: Int?,
        token: String?
    ): Single<EventListDto> = call {
        // Optional enums go as their apiKey, or as null, which drops the parameter. Sort and order
        // always have a value and are sent as their value strings.
        it.queryEvents(
            originType?.apiKey, originId, userId, status?.apiKey, type?.apiKey, onlyAttendee, excludeOwnEvents,
            sortBy.value, orderBy.value, limit, token
        )
    }

    /**
     * The filter here is an RSVP status, not an event status.
     */
    fun getMyEvents(status: AmityEventRSVPStatus?, limit: Int?, token: String?): Single<EventListDto> =
        call { it.getMyEvents(status?.apiKey, limit, token) }

    fun getEvent(eventId: String): Single<EventListDto> = call { it.getEvent(eventId) }

    /**
     * Create and update send the same one-entry map, holding status with the RSVP status apiKey.
     */
    fun createRSVP(eventId: String, status: AmityEventRSVPStatus): Single<EventRSVPListDto> =
        call { it.createRSVP(eventId, mapOf("status" to status.apiKey)) }

    fun updateRSVP(eventId: String, status: AmityEventRSVPStatus): Single<EventRSVPListDto> =
        call { it.updateRSVP(eventId, mapOf("status" to status.apiKey)) }

    fun getMyRSVP(eventId: String): Single<EventRSVPListDto> = call { it.getMyRSVP(eventId) }

    fun queryRSVPs(eventId: String, status: AmityEventRSVPStatus?, limit: Int?, token: String?): Single<EventRSVPListDto> =
        call { it.queryRSVPs(eventId, status?.apiKey, limit, token) }
}
