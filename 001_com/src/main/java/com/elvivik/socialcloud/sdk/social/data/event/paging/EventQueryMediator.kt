/*
 * Connects the event query to the shared dynamic query stream mediator by supplying its network
 * requests, its persistence step and its live update source. The first page is fetched with a size
 * limit and later pages with a server token, both through the same filtered remote call. Each
 * response is persisted and reduced to a query token that holds the paging cursors and the event
 * ids. The key creator built in the constructor is shared by that token and by the live publisher,
 * so both refer to the same query.
 */
package com.elvivik.socialcloud.sdk.social.data.event.paging

import androidx.paging.ExperimentalPagingApi
import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.elvivik.socialcloud.sdk.social.data.event.EventQueryPersister
import com.elvivik.socialcloud.sdk.social.data.event.EventRemoteDataStore
import com.elvivik.socialcloud.sdk.social.data.event.EventRepository
import com.syvavia.ekosdk.internal.api.dto.EventListDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

@ExperimentalPagingApi
internal class EventQueryMediator(
    private val originType: AmityEventOriginType?,
    private val originId: String?,
    private val userId: String?,
    private val status: AmityEventStatus?,
    private val type: AmityEventType?,
    private val onlyAttendee: Boolean?,
    private val excludeOwnEvents: Boolean?,
    private val sortBy: AmityEventSortOption,
    private val orderBy: AmityEventOrderOption,
) : DynamicQueryStreamMediator<EventEntity, EventListDto, AmityEvent>(
    nonce = AmityNonce.EVENT_QUERY,
    dynamicQueryStreamKeyCreator = EventQueryKeyCreator(
        originType = originType,
        originId = originId,
        userId = userId,
        status = status,
        type = type,
        onlyAttendee = onlyAttendee,
        excludeOwnEvents = excludeOwnEvents,
        sortBy = sortBy,
        orderBy =orderBy
    )
) {

    override fun forceRefresh(): Boolean {
        return true
    }
    
    override fun provideReactorPublisher(): Flowable<AmityEvent> {
        // Receives the mediator's own key creator and nonce, plus the origin, user, status, type
        // and sort filters. toRx2 adapts the result to the RxJava 2 Flowable that this override
        // returns.
        return EventRepository().getLatestEvent(originType = originType, originId = originId, userId = userId, status = status, type = type, dynamicQueryStreamKeyCreator = dynamicQueryStreamKeyCreator, nonce = nonce, sortBy =sortBy, orderBy = orderBy).toRx2()
    }

    override fun getFirstPageRequest(pageSize: Int): Single<EventListDto> {
        return getRequest(limit = pageSize)
    }

    override fun getFetchByTokenRequest(token: String): Single<EventListDto> {
        return getRequest(token = token)
    }

    override fun persistResponse(dto: EventListDto): Completable {
        return EventQueryPersister().persist(dto).toRx2()
    }

    /**
     * The token records the next and previous cursors from the response's paging block, and either
     * of them can be null. It also records the ids of the returned events. Events without an id
     * are dropped, and a missing event list gives an empty id list.
     */
    override fun convertResponseToQueryToken(dto: EventListDto): DynamicQueryStreamQueryToken {
        return DynamicQueryStreamQueryToken(dynamicQueryStreamKeyCreator, dto.paging?.next, dto.paging?.previous, dto.events?.mapNotNull { it.eventId } ?: emptyList())
    }

    /**
     * The two callers above each set exactly one of limit and token. A first page of 20 sends
     * limit 20 and no token, while a token fetch sends the token and no limit.
     */
    private fun getRequest(limit: Int? = null, token: String? = null): Single<EventListDto> {
        return EventRemoteDataStore().queryEvents(
            originType = originType,
            originId = originId,
            userId = userId,
            status = status,
            type = type,
            onlyAttendee = onlyAttendee,
            excludeOwnEvents = excludeOwnEvents,
            sortBy = sortBy,
            orderBy = orderBy,
            limit = limit,
            token = token
        ).toRx2()
    }
}
