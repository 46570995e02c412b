/*
 * Room entity for one row of the stream table, holding the persisted stream columns plus a
 * thumbnail file and a user that are not stored. Those two are attached through setters after
 * loading and turned into public AmityImage and AmityUser models when read. Equality, hashing and
 * the debug string work only from persisted columns, so the attached objects never affect
 * comparison.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.amity.types.ObjectId

@Entity(tableName = "stream")
class EkoStreamEntity : EkoObject() {
    @PrimaryKey
    var streamId: String = ObjectId.get().toHexString()
    var title: String? = null
    var description: String? = null
    var metadata: JsonObject? = null
    var isDeleted: Boolean = false
    var thumbnailFileId: String? = null
    var userId: String? = null
    var watcherData: JsonObject? = null
    var broadcasterData: JsonObject? = null
    var recordings: JsonArray? = null
    var status: String? = null
    var isReconnecting: Boolean = false
    var resolution: String? = null

    /**
     * Room does not store or load this field; it stays null unless setThumbnailFile is called
     * after the row is read.
     */
    @Ignore
    private var thumbnailFile: EkoFileEntity? = null

    @Ignore
    private var user: UserEntity? = null

    override fun getId(): String = streamId

    fun setThumbnailFile(thumbnailFile: EkoFileEntity?) {
        this.thumbnailFile = thumbnailFile
    }

    /**
     * A new AmityImage is mapped from the file entity on every call, and the result is null when
     * no thumbnail was attached.
     */
    fun getThumbnailImage(): AmityImage? {
        return thumbnailFile?.let {
            AmityImage(RawFileModelMapper().map(it))
        }
    }

    fun setUser(user: UserEntity?) {
        this.user = user
    }

    /**
     * The user entity is mapped through a new EkoUserMapper on each call, and the result is null
     * when setUser was never called.
     */
    fun getUser(): AmityUser? = user?.let(EkoUserMapper()::map)

    /**
     * The raw status string, which may be null, is converted through AmityStream.Status.enumOf on
     * every call.
     */
    fun getStreamStatus(): AmityStream.Status {
        return AmityStream.Status.enumOf(status)
    }

    /**
     * Every persisted column takes part in the comparison, while thumbnailFile and user are left
     * out. An object of any other type compares as false.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other === this) {
            return true
        }
        return (other as? EkoStreamEntity)?.let {
            Objects.equal(streamId, it.streamId) &&
                    Objects.equal(title, it.title) &&
                    Objects.equal(isReconnecting, it.isReconnecting) &&
                    Objects.equal(description, it.description) &&
                    Objects.equal(thumbnailFileId, it.thumbnailFileId) &&
                    Objects.equal(userId, it.userId) &&
                    Objects.equal(metadata, it.metadata) &&
                    Objects.equal(watcherData, it.watcherData) &&
                    Objects.equal(broadcasterData, it.broadcasterData) &&
                    Objects.equal(recordings, it.recordings) &&
                    Objects.equal(status, it.status) &&
                    Objects.equal(isDeleted, it.isDeleted) &&
                    Objects.equal(resolution, it.resolution)
        } ?: false
    }

    /**
     * isDeleted is not hashed, although equals compares it. Equal objects still hash the same
     * because every hashed field is also compared.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(
            streamId,
            isReconnecting,
            title,
            description,
            metadata,
            thumbnailFileId,
            userId,
            watcherData,
            broadcasterData,
            recordings,
            status,
            resolution
        )
    }

    /**
     * A null helper adds no fields, and the result always comes from the superclass.
     */
    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.let {
            it.add("streamId", streamId)
            it.add("isReconnecting", isReconnecting)
            it.add("title", title)
            it.add("description", description)
            it.add("metadata", metadata)
            it.add("watcherData", watcherData)
            it.add("broadcasterData", broadcasterData)
            it.add("recordings", recordings)
            it.add("thumbnailFileId", thumbnailFileId)
            it.add("userId", userId)
            it.add("status", status)
            it.add("resolution", resolution)
            it.add("isDeleted", isDeleted)
        }

        return super.internalToString(helper)
    }
}
