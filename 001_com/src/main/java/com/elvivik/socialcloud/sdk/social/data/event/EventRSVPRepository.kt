/*
 * Turns the server's RSVP answers into AmityEventRSVP models. createRSVP, updateRSVP and getMyRSVP
 * each get an EventRSVPListDto from EventRemoteDataStore, pass it through persistAndCompose and
 * keep the first RSVP. getRSVPPagingData instead wraps EventRSVPPagingSource in a Pager.
 * persistAndCompose writes the events, users and files first, then maps the RSVPs, then runs one
 * compose step per RSVP in turn before it emits the list.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.rxjava2.flowable
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVP
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.social.data.event.paging.EventRSVPPagingSource
import com.elvivik.socialcloud.sdk.social.domain.event.EventComposerUseCase
import com.syvavia.ekosdk.internal.api.dto.EventListDto
import com.syvavia.ekosdk.internal.api.dto.EventRSVPDto
import com.syvavia.ekosdk.internal.api.dto.EventRSVPListDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime

internal class EventRSVPRepository {

    /**
     * Kotlin's first() throws NoSuchElementException on an empty list, so an answer with no rsvps
     * ends this Single with that error; the same holds for updateRSVP and getMyRSVP.
     */
    fun createRSVP(eventId: String, status: AmityEventRSVPStatus): Single<AmityEventRSVP> =
        EventRemoteDataStore().createRSVP(eventId, status).flatMap(::persistAndCompose).map { it.first() }

    fun updateRSVP(eventId: String, status: AmityEventRSVPStatus): Single<AmityEventRSVP> =
        EventRemoteDataStore().updateRSVP(eventId, status).flatMap(::persistAndCompose).map { it.first() }

    fun getMyRSVP(eventId: String): Single<AmityEventRSVP> =
        EventRemoteDataStore().getMyRSVP(eventId).flatMap(::persistAndCompose).map { it.first() }

    /**
     * The RSVPs of [eventId], with [status] if given, page by page from the server.
     */
    fun getRSVPPagingData(eventId: String, status: AmityEventRSVPStatus?): Flowable<PagingData<AmityEventRSVP>> =
        Pager(PagingConfig(PAGE_SIZE, enablePlaceholders = false)) { EventRSVPPagingSource(eventId, status) }.flowable.toRx3()

    /**
     * Stores the events, users and files of [dto] (an answer changes the event's counts), then
     * gives its RSVPs with their event and user filled in.
     */
    fun persistAndCompose(dto: EventRSVPListDto): Single<List<AmityEventRSVP>> =
        EventQueryPersister().persist(EventListDto().apply { events = dto.events; users = dto.users; files = dto.files })
            .andThen(Single.fromCallable { dto.rsvps.orEmpty().map(::mapToAmityEventRSVP) })
            .flatMap { rsvps ->
                Completable.concat(rsvps.map { EventComposerUseCase().composeRSVP(it, dto.events, dto.users, dto.files) })
                    .andThen(Single.just(rsvps))
            }

    /**
     * A missing id, event id, user id or path becomes "", and a missing timestamp becomes the time
     * of mapping, so two mappings of one dto can differ in createdAt and updatedAt; event and user
     * always start null here.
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

    private companion object {
        // Passed as the pageSize of PagingConfig, with placeholders off, so the list holds only
        // loaded RSVPs.
        const val PAGE_SIZE = 20
    }
}
