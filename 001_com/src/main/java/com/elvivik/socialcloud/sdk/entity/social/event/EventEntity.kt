/*
 * Stores one event as a row of the event table, keyed by eventId. A row holds the event's
 * schedule, origin, communities, post, counts and location.
 */
package com.elvivik.socialcloud.sdk.entity.social.event

import androidx.room.Entity
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * Room stores one row per eventId in the "event" table.
 */
@Entity(tableName = "event", primaryKeys = ["eventId"])
class EventEntity : EkoObject() {
    override fun getId(): String = eventId

    /**
     * Nullable and separate from eventId, which alone keys the row.
     */
    var publicId: String? = null
    /**
     * A new entity starts with a freshly generated ObjectId hex string, so even one built without
     * an id has a distinct primary key rather than an empty one.
     */
    var eventId: String = ObjectId.get().toHexString()
    var title: String? = null
    var description: String? = null
    var type: String? = null
    var status: String? = null
    var startTime: DateTime? = null
    var endTime: DateTime? = null
    var coverImageFileId: String? = null
    var originType: String? = null
    var originId: String? = null
    var isOriginPublic: Boolean = false
    var userId: String? = null
    var discussionCommunityId: String? = null
    var targetCommunityId: String? = null
    var postId: String? = null
    var rsvpCount: Int = 0
    var interestedCount: Int = 0
    var isLocationVisible: Boolean = false
    var location: String? = null
    var externalUrl: String? = null
    var metadata: JsonObject? = null
    var path: String? = null
}
