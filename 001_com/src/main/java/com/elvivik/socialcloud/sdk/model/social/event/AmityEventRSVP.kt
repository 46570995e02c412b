/*
 * Holds one user's RSVP to an event as a parcelable data class. Its status, ids and timestamps are
 * fixed at construction, while the event and user details can be reassigned internally. Public
 * getters expose each field, and the ReactorObject overrides return updatedAt and rsvpId as the
 * object's update time and unique id.
 */
package com.elvivik.socialcloud.sdk.model.social.event

import android.os.Parcel
import android.os.Parcelable
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.ReactorObject
import kotlinx.parcelize.Parcelize
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * If no rsvpId is passed, a fresh ObjectId hex string is generated, so every RSVP built without
 * one gets a new id.
 */
@Parcelize
data class AmityEventRSVP(

    /**
     * id that uniquely identify RSVP of event
     */

    private val rsvpId: String = ObjectId.get().toHexString(),

    /**
     * rsvp status
     */
    private val status: AmityEventRSVPStatus,

    /**
     * eventId
     */
    private val eventId: String,

    /**
     * event details
     */
    internal var event: AmityEvent?,

    /**
     * userId
     */
    private val userId: String,

    /**
     * user details
     */
    internal var user: AmityUser?,

    /**
     * date when rsvp is created
     */
    private val createdAt: DateTime,

    /**
     * date when rsvp is updated
     */
    private val updatedAt: DateTime,

    internal val path: String
) : Parcelable, ReactorObject {

    fun getRsvpId(): String {
        return rsvpId
    }

    fun getStatus(): AmityEventRSVPStatus {
        return status
    }

    fun getEventId(): String {
        return eventId
    }

    fun getEvent(): AmityEvent? {
        return event
    }

    fun getUserId(): String {
        return userId
    }

    fun getUser(): AmityUser? {
        return user
    }

    fun getCreatedAt(): DateTime {
        return createdAt
    }

    fun getUpdatedAt(): DateTime {
        return updatedAt
    }

    /**
     * Returns the same value as getUpdatedAt, to meet the ReactorObject contract.
     */
    override fun updatedAt(): DateTime {
        return updatedAt
    }

    /**
     * The ReactorObject identity is the rsvpId, so RSVPs with equal rsvpId report the same
     * uniqueId.
     */
    override fun uniqueId(): String {
        return rsvpId
    }
}
