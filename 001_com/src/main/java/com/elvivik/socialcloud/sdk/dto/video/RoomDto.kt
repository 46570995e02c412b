/*
 * Holds one room record as delivered in JSON, with each field bound to its JSON key through Gson's
 * SerializedName and extending EkoObjectDto. Participants, moderation and metadata stay as raw
 * JsonObject values rather than typed classes, so reading them is left to whoever consumes this
 * DTO. The timestamp fields are Joda DateTime values, which Gson can only fill if its instance is
 * set up to handle that type.
 */
package com.elvivik.socialcloud.sdk.dto.video

import com.syvavia.ekosdk.internal.api.dto.EkoObjectDto
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which Gson can use; keys absent from the JSON then keep these defaults, for example isDeleted
 * stays false and both list fields stay empty. A key sent as an explicit JSON null is still
 * written into its field, which is why almost every field is nullable.
 */
data class RoomDto(
    @SerializedName("roomId") val roomId: String? = null,
    @SerializedName("moderationId") val moderationId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("targetType") val targetType: String? = null,
    @SerializedName("targetId") val targetId: String? = null,
    @SerializedName("referenceType") val referenceType: String? = null,
    @SerializedName("referenceId") val referenceId: String? = null,
    @SerializedName("liveChannelEnabled") val liveChannelEnabled: Boolean? = null,
    @SerializedName("liveChannelId") val liveChannelId: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("thumbnailFileId") val thumbnailFileId: String? = null,
    @SerializedName("status") val status: String? = null,

    @SerializedName("participants") val participants: List<JsonObject>? = emptyList(),
    @SerializedName("moderation") val moderation: JsonObject? = null,
    @SerializedName("livePlaybackUrl") val livePlaybackUrl: String? = null,
    @SerializedName("durationSeconds") val durationSeconds: Int? = null,

    @SerializedName("parentRoomId") val parentRoomId: String? = null,
    @SerializedName("childRoomIds") val childRoomIds: List<String>? = emptyList(),

    @SerializedName("createdBy") val createdBy: String? = null,
    @SerializedName("liveAt") val liveAt: DateTime? = null,
    @SerializedName("endedAt") val endedAt: DateTime? = null,
    @SerializedName("recordedAt") val recordedAt: DateTime? = null,
    @SerializedName("isDeleted") val isDeleted: Boolean = false,
    @SerializedName("deletedAt") val deletedAt: DateTime? = null,
    @SerializedName("deletedBy") val deletedBy: String? = null,
    @SerializedName("metadata") val metadata: JsonObject? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null
) : EkoObjectDto()
