/*
 * Declares the HTTP endpoints for listing and reading events and for creating, changing, reading
 * and listing RSVPs. Retrofit builds each call as a Single, and EventRemoteDataStore invokes them
 * through the shared HTTP client. A nullable argument that is null sends no parameter at all,
 * because Retrofit omits null query values.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import com.syvavia.ekosdk.internal.api.dto.EventListDto
import com.syvavia.ekosdk.internal.api.dto.EventRSVPListDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for events and their RSVPs. RSVP calls answer with the RSVPs and the events,
 * users and files they refer to.
 */
internal interface EventApi {
    /**
     * Every filter is optional. options[limit] sets the page size, and options[token] carries the
     * cursor for the next page, so the first page is requested with a null token.
     */
    @GET("api/v1/events")
    fun queryEvents(
        @Query("originType") originType: String?,
        @Query("originId") originId: String?,
        @Query("userId") userId: String?,
        @Query("status") status: String?,
        @Query("type") type: String?,
        @Query("onlyAttendee") onlyAttendee: Boolean?,
        @Query("excludeOwnEvents") excludeOwnEvents: Boolean?,
        @Query("sortBy") sortBy: String?,
        @Query("orderBy") orderBy: String?,
        @Query("options[limit]") limit: Int?,
        @Query("options[token]") token: String?,
    ): Single<EventListDto>

    /**
     * Lists the current user's events. The status here is an RSVP status key, as
     * EventRemoteDataStore passes it, not an event status.
     */
    @GET("api/v1/events/me")
    fun getMyEvents(
        @Query("status") status: String?,
        @Query("options[limit]") limit: Int?,
        @Query("options[token]") token: String?,
    ): Single<EventListDto>

    /**
     * A single event still comes back as a list DTO, so EventQueryPersister can store it like a
     * query result.
     */
    @GET("api/v1/events/{eventId}")
    fun getEvent(@Path("eventId") eventId: String): Single<EventListDto>

    /**
     * POST creates the user's RSVP and the PUT below changes it. Both take a body with one status
     * entry, built by EventRemoteDataStore.
     */
    @POST("api/v1/events/{eventId}/rsvp")
    fun createRSVP(@Path("eventId") eventId: String, @Body body: Map<String, String>): Single<EventRSVPListDto>

    @PUT("api/v1/events/{eventId}/rsvp")
    fun updateRSVP(@Path("eventId") eventId: String, @Body body: Map<String, String>): Single<EventRSVPListDto>

    /**
     * Reads the current user's own RSVP for one event.
     */
    @GET("api/v1/events/{eventId}/rsvp/me")
    fun getMyRSVP(@Path("eventId") eventId: String): Single<EventRSVPListDto>

    /**
     * EventRSVPPagingSource calls this with the load size as limit and the previous page's next
     * cursor as token.
     */
    @GET("api/v1/events/{eventId}/rsvp")
    fun queryRSVPs(
        @Path("eventId") eventId: String,
        @Query("status") status: String?,
        @Query("options[limit]") limit: Int?,
        @Query("options[token]") token: String?,
    ): Single<EventRSVPListDto>
}
