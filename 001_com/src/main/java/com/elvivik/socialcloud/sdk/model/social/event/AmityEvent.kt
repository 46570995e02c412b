/*
 * Holds one event as a parcelable data class whose constructor fields are read through plain
 * getters. Through ReactorObject it reports an identity and an update time. It also hands RSVP
 * work to use cases keyed by the event's id. The publicId and eventId defaults draw a new ObjectId
 * hex string on each construction that omits them, so two such instances never share an id.
 * coverImage, creator and targetCommunity are internal vars that code in this module can reassign
 * after construction. Because they are primary-constructor properties, reassigning them changes
 * equals, hashCode and copy results.
 */
package com.elvivik.socialcloud.sdk.model.social.event

import android.os.Parcelable
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.domain.event.EventCreateRSVPUseCase
import com.elvivik.socialcloud.sdk.social.domain.event.EventGetMyRSVPUseCase
import com.elvivik.socialcloud.sdk.social.domain.event.EventRSVPQueryUseCase
import com.elvivik.socialcloud.sdk.social.domain.event.EventUpdateRSVPUseCase
import com.syvavia.ekosdk.ReactorObject
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import kotlinx.parcelize.Parcelize
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * AmityEvent represents an event with its basic properties and operations
 */
@Parcelize
data class AmityEvent(
    private val publicId: String = ObjectId.get().toHexString(),
    private val eventId: String = ObjectId.get().toHexString(),
    private val title: String,
    private val description: String,
    private val type: AmityEventType,
    private val status: AmityEventStatus,
    private val startTime: DateTime,
    private val endTime: DateTime?,
    private val coverImageFileId: String?,
    internal var coverImage: AmityImage?,
    private val originType: AmityEventOriginType,
    private val originId: String,
    private val isOriginPublic: Boolean = false,
    private val userId: String,
    internal var creator: AmityUser?,
    private val discussionCommunityId: String?,
    internal var targetCommunity: AmityCommunity?,
    private val postId: String?,
    private val rsvpCount: Int,
    private val interestedCount: Int,
    private val isLocationVisible: Boolean,
    private val location: String?,
    private val externalUrl: String?,
    private val createdAt: DateTime,
    private val updatedAt: DateTime,
    internal val path: String
) : Parcelable, ReactorObject {

    fun getPublicId(): String {
        return publicId
    }

    /**
     * eventId is the key that uniqueId and every RSVP method below send on, so it must be the
     * event's real id rather than a freshly generated default when an RSVP call is made.
     */
    fun getEventId(): String {
        return eventId
    }

    fun getTitle(): String {
        return title
    }

    fun getDescription(): String {
        return description
    }

    fun getType(): AmityEventType {
        return type
    }

    fun getStatus(): AmityEventStatus {
        return status
    }

    fun getStartTime(): DateTime {
        return startTime
    }

    fun getEndTime(): DateTime? {
        return endTime
    }

    fun getCoverImageFileId(): String? {
        return coverImageFileId
    }

    /**
     * Reads the mutable internal field, so two calls can return different objects if module code
     * reassigns coverImage between them; it is not derived from coverImageFileId here.
     */
    fun getCoverImage(): AmityImage? {
        return coverImage
    }

    fun getOriginType(): AmityEventOriginType {
        return originType
    }

    fun getOriginId(): String {
        return originId
    }

    fun isOriginPublic(): Boolean {
        return isOriginPublic
    }

    fun getUserId(): String {
        return userId
    }

    fun getCreator(): AmityUser? {
        return creator
    }

    fun getDiscussionCommunityId(): String? {
        return discussionCommunityId
    }

    fun getTargetCommunity(): AmityCommunity? {
        return targetCommunity
    }

    fun getPostId(): String? {
        return postId
    }

    fun getRsvpCount(): Int {
        return rsvpCount
    }

    fun getInterestedCount(): Int {
        return interestedCount
    }

    fun isLocationVisible(): Boolean {
        return isLocationVisible
    }

    fun getLocation(): String? {
        return location
    }

    fun getExternalUrl(): String? {
        return externalUrl
    }

    fun getCreatedAt(): DateTime {
        return createdAt
    }

    fun getUpdatedAt(): DateTime {
        return updatedAt
    }

    /**
     * Answers the ReactorObject contract with the same updatedAt value that getUpdatedAt returns.
     */
    override fun updatedAt(): DateTime {
        return updatedAt
    }

    /**
     * Identity for ReactorObject is eventId, not publicId, so two instances with the same eventId
     * but different publicId report the same uniqueId.
     */
    override fun uniqueId(): String {
        return eventId
    }

    /**
     * Creates an RSVP for this event with the specified status
     */
    fun createRSVP(status: AmityEventRSVPStatus): Single<AmityEventRSVP> {
        // A new use case instance is built on each call and receives only eventId and the status,
        // so no other field of this object affects the request.
        return EventCreateRSVPUseCase().createRSVP(eventId, status)
    }

    /**
     * Updates the RSVP status for this event
     */
    fun updateRSVP(status: AmityEventRSVPStatus): Single<AmityEventRSVP> {
        return EventUpdateRSVPUseCase().updateRSVP(eventId, status)
    }

    /**
     * Queries RSVPs for this event, optionally filtered by status
     */
    fun getRSVPs(status: AmityEventRSVPStatus? = null): Flowable<PagingData<AmityEventRSVP>> {
        // A null status is forwarded unchanged to the use case, which is how the query is left
        // unfiltered.
        return EventRSVPQueryUseCase().execute(eventId, status)
    }

    /**
     * Gets the current user's RSVP for this event
     */
    fun getMyRSVP(): Single<AmityEventRSVP> {
        // Like the other RSVP methods, this passes only eventId, so results depend on that id and
        // not on this instance's other fields.
        return EventGetMyRSVPUseCase().getMyRSVP(eventId)
    }
}
