/*
 * Models a chat message: the server fields go to the internal constructor and cannot change, while
 * the internal mutable fields start at defaults and are set after construction. DataType and State
 * turn server strings into enum values, each with a fallback for unknown input. Data.from chooses
 * the Data subclass for the message's data type and pairs its JSON with the matching file model.
 * JsonObjectNonNullParceler lets the JsonObject fields of Data cross a Parcel as JSON text.
 */
package com.elvivik.socialcloud.sdk.model.chat.message

import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.core.file.AmityAudio
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

/**
 * A chat message as the app sees it. The composer fills in the sender, the attachment, the current
 * user's reactions and flag, and the read and delivered counts.
 */
class AmityMessage internal constructor(
    internal val messageId: String,
    internal val channelId: String,
    private val subChannelId: String,
    internal val creatorId: String,
    private val parentId: String?,
    private val segment: Int,
    private val childrenNumber: Int,
    internal val dataType: DataType,
    internal val rawData: JsonObject?,
    private val tags: AmityTags,
    private val metadata: JsonObject?,
    private val isDeleted: Boolean,
    private val flagCount: Int,
    private val reactionCount: Int,
    private val reactions: AmityReactionMap,
    private val editedAt: DateTime?,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
    private val state: State,
    internal var mentionees: List<AmityMentionee>,
) {

    /**
     * Each constant's apiKey is the data type string the server uses; enumOf compares against it
     * exactly, case included.
     */
    enum class DataType(val apiKey: String) {
        TEXT("text"),
        IMAGE("image"),
        FILE("file"),
        AUDIO("audio"),
        VIDEO("video"),
        CUSTOM("custom");

        companion object {
            /**
             * A null or unrecognised key yields CUSTOM instead of failing, so enumOf("poll") and
             * enumOf("Text") both return CUSTOM and the content stays reachable as raw JSON.
             */
            fun enumOf(apiKey: String?): DataType = values().find { it.apiKey == apiKey } ?: CUSTOM
        }
    }

    /**
     * Where a message stands between its local creation and the server's copy.
     */
    enum class State(val stateName: String) {
        CREATED("created"),
        UPLOADING("uploading"),
        SYNCING("syncing"),
        SYNCED("synced"),
        FAILED("failed");

        companion object {
            /**
             * A null or unrecognised name yields SYNCED, e.g. enumOf(null) returns SYNCED rather
             * than CREATED or FAILED.
             */
            fun enumOf(stateName: String?): State = values().find { it.stateName == stateName } ?: SYNCED
        }
    }

    /**
     * The content of a message, by its data type.
     */
    sealed class Data : Parcelable {
        abstract val messageId: String
        /**
         * Every subclass keeps the message's full JSON here, and the typed getters read fields out
         * of it on each call rather than caching them.
         */
        internal abstract val rawData: JsonObject

        @Parcelize
        @TypeParceler<JsonObject, JsonObjectNonNullParceler>
        class TEXT(override val messageId: String, override val rawData: JsonObject) : Data() {
            // Returns "" rather than null when "text" is missing, JSON null, an object or an
            // array: {"text": 5} gives "5", and {} gives "".
            fun getText(): String = rawData.get("text")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        }

        @Parcelize
        @TypeParceler<JsonObject, JsonObjectNonNullParceler>
        class IMAGE(override val messageId: String, override val rawData: JsonObject, private val image: AmityImage?) : Data() {
            fun getImage(): AmityImage? = image
            // Unlike getText, a missing or non-primitive caption gives null, not "".
            fun getCaption(): String? = rawData.get("caption")?.takeIf { it.isJsonPrimitive }?.asString
        }

        @Parcelize
        @TypeParceler<JsonObject, JsonObjectNonNullParceler>
        class FILE(override val messageId: String, override val rawData: JsonObject, private val file: AmityFile?) : Data() {
            fun getFile(): AmityFile? = file
            fun getCaption(): String? = rawData.get("caption")?.takeIf { it.isJsonPrimitive }?.asString
        }

        @Parcelize
        @TypeParceler<JsonObject, JsonObjectNonNullParceler>
        class AUDIO(override val messageId: String, override val rawData: JsonObject, private val audio: AmityAudio?) : Data() {
            fun getAudio(): AmityAudio? = audio
        }

        @Parcelize
        @TypeParceler<JsonObject, JsonObjectNonNullParceler>
        class VIDEO(
            override val messageId: String,
            override val rawData: JsonObject,
            private val video: AmityVideo?,
            private val thumbnail: AmityImage?
        ) : Data() {
            fun getVideo(): AmityVideo? = video
            fun getThumbnailImage(): AmityImage? = thumbnail
            fun getCaption(): String? = rawData.get("caption")?.takeIf { it.isJsonPrimitive }?.asString
        }

        @Parcelize
        @TypeParceler<JsonObject, JsonObjectNonNullParceler>
        class CUSTOM(override val messageId: String, override val rawData: JsonObject) : Data() {
            // Only CUSTOM exposes rawData publicly, as it has no typed getters of its own.
            fun getRawData(): JsonObject = rawData
        }

        companion object {
            /**
             * The file is cast with as?, so a file model of the wrong class becomes null instead
             * of throwing: IMAGE paired with an AmityFile gives an IMAGE whose getImage() is null.
             * thumbnail is used only for VIDEO and is ignored for every other type.
             */
            fun from(messageId: String, dataType: DataType, rawData: JsonObject, file: AmityFileInfo?, thumbnail: AmityImage?): Data =
                when (dataType) {
                    DataType.TEXT -> TEXT(messageId, rawData)
                    DataType.IMAGE -> IMAGE(messageId, rawData, file as? AmityImage)
                    DataType.FILE -> FILE(messageId, rawData, file as? AmityFile)
                    DataType.AUDIO -> AUDIO(messageId, rawData, file as? AmityAudio)
                    DataType.VIDEO -> VIDEO(messageId, rawData, file as? AmityVideo, thumbnail)
                    DataType.CUSTOM -> CUSTOM(messageId, rawData)
                }
        }
    }

    /**
     * Gson's JsonObject is not Parcelable; it is written as its JSON text.
     */
    internal object JsonObjectNonNullParceler : Parceler<JsonObject> {
        /**
         * A null string reads back as "{}", an empty object; text that parses to anything other
         * than an object makes asJsonObject throw.
         */
        override fun create(parcel: Parcel): JsonObject = JsonParser.parseString(parcel.readString() ?: "{}").asJsonObject
        /**
         * toString gives the object's JSON text, which create parses back, so a round trip keeps
         * the content but yields a new object.
         */
        override fun JsonObject.write(parcel: Parcel, flags: Int) = parcel.writeString(toString())
    }

    /**
     * Until these fields are set, a message reports no reactions of the current user, is not
     * flagged by it, and has no creator, zero read and delivered counts, and no channel.
     */
    internal var myReactions: List<String> = emptyList()
    internal var flaggedByMe: Boolean = false
    internal var user: AmityUser? = null
    /**
     * Until set, data is CUSTOM wrapping rawData, or a new empty JsonObject when rawData is null,
     * whatever dataType says; e.g. an IMAGE message reads as CUSTOM here.
     */
    internal var data: Data = Data.CUSTOM(messageId, rawData ?: JsonObject())
    internal var readCount: Int = 0
    internal var deliveredCount: Int = 0
    internal var channel: AmityChannel? = null
    internal var channelMembers: List<AmityChannelMember>? = null

    fun getMessageId(): String = messageId
    fun getChannelId(): String = channelId
    fun getCreatorId(): String = creatorId
    fun getDataType(): DataType = dataType
    fun getSubChannelId(): String = subChannelId
    fun getCreator(): AmityUser? = user
    fun getParentId(): String? = parentId
    fun getSegment(): Int = segment
    fun getChildCount(): Int = childrenNumber
    fun getData(): Data = data
    fun getTags(): AmityTags = tags
    fun getMetadata(): JsonObject? = metadata
    fun getMentionees(): List<AmityMentionee> = mentionees
    fun isDeleted(): Boolean = isDeleted
    /**
     * True only when both dates exist and editedAt is strictly later: created and edited at the
     * same instant gives false, and a null createdAt gives false too.
     */
    fun isEdited(): Boolean = editedAt != null && createdAt != null && editedAt.isAfter(createdAt)
    fun getFlagCount(): Int = flagCount
    fun isFlaggedByMe(): Boolean = flaggedByMe
    fun getReactionCount(): Int = reactionCount
    fun getReactionMap(): AmityReactionMap = reactions
    fun getMyReactions(): List<String> = myReactions
    fun getReadCount(): Int = readCount
    fun getDeliveredCount(): Int = deliveredCount
    fun getChannel(): AmityChannel? = channel
    fun getChannelMembers(): List<AmityChannelMember>? = channelMembers
    fun getEditedAt(): DateTime? = editedAt
    fun getCreatedAt(): DateTime? = createdAt
    fun getUpdatedAt(): DateTime? = updatedAt
    fun getState(): State = state
}
