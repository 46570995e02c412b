/*
 * Holds one row of the Room table "channel", indexed by channelId. It stores a channel's identity,
 * display data, counters, flags, activity times and links to a post or video stream. The init
 * block gives every lateinit property a default, so a newly built entity can be read, compared or
 * printed before any data is assigned. equals and hashCode use the same set of fields, including
 * createdAt and updatedAt from the base class. channelMarkerHash, messagePreviewId, pinnedMessage
 * and notificationMode are left out of both, and out of internalToString as well.
 */
package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.TaggedEkoObject
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject

import org.amity.types.ObjectId
import org.joda.time.DateTime

@Entity(tableName = "channel", indices = [Index("channelId")])
open class EkoChannelEntity : EkoObject(), TaggedEkoObject {

    /**
     * This is the Room primary key. Each new instance starts with a freshly generated ObjectId hex
     * string, so unsaved entities do not share a key.
     */
    @PrimaryKey
    lateinit var channelId: String

    lateinit var internalChannelId: String

    lateinit var channelType: String

    lateinit var displayName: String

    var avatarFileId: String? = null

    var metadata: JsonObject? = null

    override var tags: AmityTags = AmityTags()

    var memberCount: Int = 0

    /**
     * The default here is 1, while memberCount starts at 0.
     */
    var moderatorMemberCount: Int = 1

    var messageCount: Int = 0

    var isRateLimited: Boolean = false

    var isMuted: Boolean = false

    var isDeleted: Boolean = false

    lateinit var lastActivity: DateTime

    var lastMessageAt: DateTime? = null

    lateinit var path: String

    /**
     * This field is not part of equals, hashCode or internalToString, so a change to it alone does
     * not make two entities unequal.
     */
    var channelMarkerHash: Int = 0

    var messagePreviewId: String? = null

    var pinnedMessage: JsonObject? = null

    var isPublic : Boolean = true

    var attachedToPostId: String? = null

    var attachedToVideoStreamId: String? = null

    var notificationMode: String? = null

    /**
     * Reading a lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so this block assigns each one. Values set after
     * construction replace these defaults.
     */
    init {
        channelId = ObjectId.get().toHexString()
        lastActivity = DateTime.now()
        channelType = "community"
        internalChannelId = ""
        displayName = ""
        path = ""
    }

    override fun getId(): String {
        return channelId
    }

    override fun equals(other: Any?): Boolean {
        // The null and type checks come first. Because the check is `!is`, instances of subclasses
        // of EkoChannelEntity also get past it.
        if (other == null) return false
        if (other !is EkoChannelEntity) return false
        if (other === this) return true
        // Compares field by field with Objects.equal, which treats two nulls as equal. Any field
        // added here must also be added to hashCode, so that equal entities keep equal hashes.
        return Objects.equal(channelId, other.channelId)
                && Objects.equal(internalChannelId, other.internalChannelId)
                && Objects.equal(path, other.path)
                && Objects.equal(channelType, other.channelType)
                && Objects.equal(displayName, other.displayName)
                && Objects.equal(avatarFileId, other.avatarFileId)
                && Objects.equal(metadata, other.metadata)
                && Objects.equal(tags, other.tags)
                && Objects.equal(memberCount, other.memberCount)
                && Objects.equal(moderatorMemberCount, other.moderatorMemberCount)
                && Objects.equal(messageCount, other.messageCount)
                && Objects.equal(isRateLimited, other.isRateLimited)
                && Objects.equal(isMuted, other.isMuted)
                && Objects.equal(isDeleted, other.isDeleted)
                && Objects.equal(isPublic, other.isPublic)
                && Objects.equal(lastActivity, other.lastActivity)
                && Objects.equal(lastMessageAt, other.lastMessageAt)
                && Objects.equal(attachedToPostId, other.attachedToPostId)
                && Objects.equal(attachedToVideoStreamId, other.attachedToVideoStreamId)
                && Objects.equal(createdAt, other.createdAt)
                && Objects.equal(updatedAt, other.updatedAt)
    }

    override fun hashCode(): Int {
        // The argument list matches the fields compared in equals. For example, two entities that
        // differ only in notificationMode are equal and hash the same.
        return Objects.hashCode(
            channelId,
            internalChannelId,
            path,
            channelType,
            displayName,
            avatarFileId,
            metadata,
            tags,
            memberCount,
            moderatorMemberCount,
            messageCount,
            isRateLimited,
            isMuted,
            isDeleted,
            isPublic,
            lastActivity,
            lastMessageAt,
            attachedToPostId,
            attachedToVideoStreamId,
            createdAt,
            updatedAt
        )
    }

    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        // When the helper is null nothing is added, and the same null helper is then passed on to
        // the base class.
        toStringHelper?.apply {
            add("channelId", channelId)
            add("internalChannelId", internalChannelId)
            add("channelType", channelType)
            add("displayName", displayName)
            add("avatarFileId", avatarFileId)
            add("metadata", metadata)
            add("tags", tags)
            add("memberCount", memberCount)
            add("moderatorMemberCount", moderatorMemberCount)
            add("messageCount", messageCount)
            add("isRateLimited", isRateLimited)
            add("isMuted", isMuted)
            add("isDeleted", isDeleted)
            add("isPublic", isPublic)
            add("lastActivity", lastActivity)
            add("lastMessageAt", lastMessageAt)
            add("attachedToPostId", attachedToPostId)
            add("attachedToVideoStreamId", attachedToVideoStreamId)
            add("createdAt", createdAt)
            add("updatedAt", updatedAt)
        }
        // The string returned is whatever the base implementation builds from the same helper,
        // after this class's fields have been added.
        return super.internalToString(toStringHelper)
    }
}
