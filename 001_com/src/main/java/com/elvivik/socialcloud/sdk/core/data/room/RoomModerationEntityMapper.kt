/*
 * Turns room moderation data into RoomModerationEntity objects from two sources: dedicated
 * RoomModerationDto records and the raw JSON moderation object carried inside each RoomDto. The
 * DTO path builds label arrays from typed label objects, while the room path copies and checks
 * labels out of untyped JSON. Both paths produce label arrays of objects with optional category,
 * threshold and numeric detectedAt keys, so the stored entities have the same shape whichever
 * source they came from.
 */
package com.elvivik.socialcloud.sdk.core.data.room

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.dto.video.EkoRoomModerationLabelDto
import com.elvivik.socialcloud.sdk.dto.video.RoomDto
import com.elvivik.socialcloud.sdk.dto.video.RoomModerationDto
import com.elvivik.socialcloud.sdk.entity.video.room.RoomModerationEntity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.joda.time.DateTime

internal class RoomModerationEntityMapper : EntityMapper<RoomModerationDto, RoomModerationEntity>() {

    override fun map(list: List<RoomModerationDto>): List<RoomModerationEntity> {
        return list.map { map(it) }
    }

    /**
     * Rooms with no moderation object or no roomId are dropped. moderationId falls back to roomId,
     * so a room "r1" without its own moderationId gets moderationId "r1". updatedAt is set only
     * when it is a primitive that DateTime.parse accepts; otherwise the entity keeps its default.
     */
    fun mapFromRooms(rooms: List<RoomDto>): List<RoomModerationEntity> {
        return rooms.mapNotNull { room ->
            val moderation = room.moderation ?: return@mapNotNull null
            val rId = room.roomId ?: return@mapNotNull null
            RoomModerationEntity().apply {
                moderationId = room.moderationId ?: rId
                roomId = rId
                // A missing key or a non-array value gives null here, not an empty array.
                flagLabels = moderation.asJsonArrayOrNull("flagLabels")?.normalizeLabels()
                terminateLabels = moderation.asJsonArrayOrNull("terminateLabels")?.normalizeLabels()
                moderation.get("updatedAt")
                    ?.takeIf { it.isJsonPrimitive }
                    ?.let { runCatching { DateTime.parse(it.asString) }.getOrNull() }
                    ?.let { updatedAt = it }
            }
        }
    }

    private fun JsonObject.asJsonArrayOrNull(key: String): JsonArray? =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray

    /**
     * Elements that are not objects are skipped. Keys that are absent or not primitive are
     * omitted, so an object with none of the three keys still adds an empty object.
     */
    private fun JsonArray.normalizeLabels(): JsonArray = JsonArray().also { normalized ->
        forEach { element ->
            if (!element.isJsonObject) return@forEach
            val source = element.asJsonObject
            val normalizedLabel = JsonObject()
            source.get("category")
                ?.takeIf { it.isJsonPrimitive }
                ?.let { normalizedLabel.addProperty("category", it.asString) }
            source.get("threshold")
                ?.takeIf { it.isJsonPrimitive }
                ?.let { normalizedLabel.addProperty("threshold", it.asNumber) }
            source.get("detectedAt")
                ?.takeIf { it.isJsonPrimitive }
                ?.let { rawDetectedAt ->
                    // accepts epoch millis or a parseable date string
                    val millis: Long? = runCatching { rawDetectedAt.asLong }.getOrNull()
                        ?: runCatching { DateTime.parse(rawDetectedAt.asString).millis }.getOrNull()
                    millis?.let { normalizedLabel.addProperty("detectedAt", it) }
                }
            normalized.add(normalizedLabel)
        }
    }

    /**
     * streamId becomes roomId. Timestamps are wrapped in DateTime only when they are non-null.
     */
    private fun map(dto: RoomModerationDto): RoomModerationEntity {
        val entity = RoomModerationEntity()
        dto.apply {
            entity.moderationId = moderationId
            entity.roomId = streamId
            entity.flagLabels = flagLabels?.toJsonArray()
            entity.terminateLabels = terminateLabels?.toJsonArray()
            createdAt?.let { entity.createdAt = DateTime(it) }
            updatedAt?.let { entity.updatedAt = DateTime(it) }
        }
        return entity
    }

    private fun List<EkoRoomModerationLabelDto>.toJsonArray(): JsonArray = JsonArray().also { array ->
        forEach { label ->
            val jsonObject = JsonObject().apply {
                addProperty("category", label.category)
                label.threshold?.let { addProperty("threshold", it) }
                // Stored as the number from its time property, so it matches the numeric
                // detectedAt that normalizeLabels writes.
                label.detectedAt?.let { addProperty("detectedAt", it.time) }
            }
            array.add(jsonObject)
        }
    }
}
