package com.elvivik.socialcloud.sdk.model.video.room

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * A live video room: it may refer to a post or a community, be the parent of child rooms, and once
 * recorded its recordings are had through AmityRoomRepository.getRecordedUrls.
 */
class AmityRoom internal constructor(
    private val roomId: String,
    private val type: String?,
    private val status: AmityRoomStatus,
    private val title: String?,
    private val description: String?,
    private val targetType: String?,
    private val targetId: String?,
    private val referenceType: String?,
    private val referenceId: String?,
    private val liveChannelId: String?,
    private val livePlaybackUrl: String?,
    private val durationSeconds: Int?,
    private val parentRoomId: String?,
    private val childRoomIds: List<String>,
    private val creatorId: String?,
    private val creator: AmityUser?,
    private val moderation: AmityRoomModeration?,
    private val metadata: JsonObject?,
    private val isDeleted: Boolean,
    private val liveAt: DateTime?,
    private val endedAt: DateTime?,
    private val recordedAt: DateTime?,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
) {
    fun getRoomId(): String = roomId
    fun getType(): String? = type
    fun getStatus(): AmityRoomStatus = status
    fun getTitle(): String? = title
    fun getDescription(): String? = description
    fun getTargetType(): String? = targetType
    fun getTargetId(): String? = targetId
    fun getReferenceType(): String? = referenceType
    fun getReferenceId(): String? = referenceId
    fun getLiveChannelId(): String? = liveChannelId
    fun getLivePlaybackUrl(): String? = livePlaybackUrl
    fun getDurationSeconds(): Int? = durationSeconds
    fun getParentRoomId(): String? = parentRoomId
    fun getChildRoomIds(): List<String> = childRoomIds
    fun getCreatorId(): String? = creatorId
    fun getCreator(): AmityUser? = creator
    /** The labels the room's content was flagged or ended with; null while it has none. */
    fun getModeration(): AmityRoomModeration? = moderation
    fun getMetadata(): JsonObject? = metadata
    fun isDeleted(): Boolean = isDeleted
    fun getLiveAt(): DateTime? = liveAt
    fun getEndedAt(): DateTime? = endedAt
    fun getRecordedAt(): DateTime? = recordedAt
    fun getCreatedAt(): DateTime? = createdAt
    fun getUpdatedAt(): DateTime? = updatedAt
}

/**
 * The moderation of a room: the labels that flagged its content and those that ended it.
 */
data class AmityRoomModeration(
    val moderationId: String,
    val roomId: String,
    val flagLabels: List<Label>,
    val terminateLabels: List<Label>,
) {
    /** A detected category of content, the confidence threshold it passed and when it was found. */
    data class Label(val category: String?, val threshold: Double?, val detectedAt: DateTime?)
}
