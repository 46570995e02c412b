/*
 * Gives the SDK live AmityEvent objects and paged event lists, combining the server with the Room
 * cache. Single events follow the base repository's pattern. fetchAndSave pulls from
 * EventRemoteDataStore and stores the result through EventQueryPersister, the cache methods read
 * EventDao, and mapper turns entities into models. Paged event queries pair EventQueryMediator
 * with a local paging source built from the same arguments, and the latest-event probe excludes
 * the ids those pages have recorded. My-events paging goes straight to the server through
 * MyEventsPagingSource.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.rxjava2.flowable
import co.amity.rxbridge.toRx3
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.elvivik.socialcloud.sdk.social.data.event.paging.EventQueryMediator
import com.elvivik.socialcloud.sdk.social.data.event.paging.MyEventsPagingSource
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class EventRepository : AmityObjectRepository<EventEntity, AmityEvent>() {

    /**
     * This is a getter, so the database is looked up on every use instead of being captured once.
     */
    private val dao get() = UserDatabase.get().eventDao()

    /**
     * Completes once the event and the users and files it refers to are stored.
     */
    override fun fetchAndSave(objectId: String): Completable =
        EventRemoteDataStore().getEvent(objectId).flatMapCompletable { EventQueryPersister().persist(it) }

    /**
     * Blocking read that returns null when the event is not stored.
     */
    override fun queryFromCache(objectId: String): EventEntity? = dao.getByIdNow(objectId)

    override fun mapper(): ModelMapper<EventEntity, AmityEvent> = EventModelMapper()

    /**
     * Emits nothing until the event is stored, then emits again after each change to the event
     * table.
     */
    override fun observeFromCache(objectId: String): Flowable<EventEntity> = dao.getEvent(objectId)

    /**
     * The stored event as a live object: first as stored, then again after it is fetched and each
     * time it changes. An event the server does not know fails the stream.
     */
    fun getEvent(eventId: String): Flowable<AmityEvent> =
        observe(eventId).mergeWith(fetchAndSave(eventId).subscribeOn(Schedulers.io()))

    /**
     * The mediator and the local source take the same nine arguments. They must stay in step so
     * the local source reads the ids the mediator records. create() yields an RxJava 2 stream,
     * which toRx3 converts.
     */
    @OptIn(ExperimentalPagingApi::class)
    fun getEventPagingData(
        originType: AmityEventOriginType?,
        originId: String?,
        userId: String?,
        status: AmityEventStatus?,
        type: AmityEventType?,
        onlyAttendee: Boolean?,
        excludeOwnEvents: Boolean?,
        sortBy: AmityEventSortOption,
        orderBy: AmityEventOrderOption
    ): Flowable<PagingData<AmityEvent>> = DynamicQueryStreamPagerCreator(
        pagingConfig = PagingConfig(PAGE_SIZE),
        mediator = EventQueryMediator(originType, originId, userId, status, type, onlyAttendee, excludeOwnEvents, sortBy, orderBy),
        localSource = {
            UserDatabase.get().eventPagingDao()
                .getEventPagingSource(originType, originId, userId, status, type, onlyAttendee, excludeOwnEvents, sortBy, orderBy)
        },
        mapper = EventModelMapper()
    ).create().toRx3()

    /**
     * Flowable.defer rebuilds the DAO query on each subscription, so the now cut-off in EventDao
     * is the subscribe time. The hash is taken from the key creator's map, and together with the
     * nonce it names the query whose paged ids are excluded.
     */
    fun getLatestEvent(
        originType: AmityEventOriginType?,
        originId: String?,
        userId: String?,
        status: AmityEventStatus?,
        type: AmityEventType?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
        sortBy: AmityEventSortOption,
        orderBy: AmityEventOrderOption
    ): Flowable<AmityEvent> = Flowable.defer {
        dao.getLatestEvent(
            originType?.apiKey, originId, userId, status?.apiKey, type?.apiKey,
            AmityPagingId.hash(dynamicQueryStreamKeyCreator.toMap()), nonce, sortBy.value, orderBy.value
        )
    }.map { EventModelMapper().map(it) }

    /**
     * The events the current user answered, with [status] if given; pages come from the server and
     * are stored as they arrive.
     */
    fun getMyEventsPagingData(status: AmityEventRSVPStatus?): Flowable<PagingData<EventEntity>> =
        Pager(PagingConfig(PAGE_SIZE, enablePlaceholders = false)) { MyEventsPagingSource(status) }.flowable.toRx3()

    private companion object {
        // Page size for both pagers. PagingConfig's default initial load is three pages, so the
        // first load asks for 60 items.
        const val PAGE_SIZE = 20
    }
}
