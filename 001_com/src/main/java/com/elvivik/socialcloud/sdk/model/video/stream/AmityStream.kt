package com.elvivik.socialcloud.sdk.model.video.stream

import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * A video stream: its broadcast is watched at [getWatcherUrl], sent by its creator to
 * [getBroadcasterUrl], and once recorded can be played again from [getRecordings].
 */
class AmityStream(
    private val streamId: String,
    private val status: Status,
    private val title: String?,
    private val description: String?,
    private val resolution: String?,
    private val thumbnailImage: AmityImage?,
    private val watcherData: JsonObject?,
    private val broadcasterData: JsonObject?,
    private val recordings: JsonArray?,
    private val user: AmityUser?,
    private val metadata: JsonObject?,
    private val isDeleted: Boolean,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
) {
    fun getStreamId(): String = streamId

    fun getStatus(): Status = status

    fun getTitle(): String? = title

    fun getDescription(): String? = description

    fun getResolution(): String? = resolution

    fun getThumbnailImage(): AmityImage? = thumbnailImage

    fun getWatcherUrl(): String? = watcherData?.url()

    /** Only the stream's creator gets it. */
    fun getBroadcasterUrl(): String? = broadcasterData?.url()

    /** The url of each recording of the broadcast, in the order the server lists them. */
    fun getRecordings(): List<String> =
        recordings?.mapNotNull { it.takeIf { r -> r.isJsonObject }?.asJsonObject?.url() } ?: emptyList()

    fun getUser(): AmityUser? = user

    fun getMetadata(): JsonObject? = metadata

    fun isDeleted(): Boolean = isDeleted

    fun getCreatedAt(): DateTime? = createdAt

    fun getUpdatedAt(): DateTime? = updatedAt

    private fun JsonObject.url(): String? = get("url")?.takeUnless { it.isJsonNull }?.asString

    enum class Status(val apiKey: String) {
        IDLE("idle"),
        LIVE("live"),
        ENDED("ended"),
        RECORDED("recorded");

        companion object {
            /** Unknown or missing keys fall back to IDLE. */
            fun enumOf(value: String?): Status = values().firstOrNull { it.apiKey == value } ?: IDLE
        }
    }
}
