/*
 * Carries one pinned chat message as an immutable, parcelable value: the message's own fields plus
 * who pinned it and when. Every constructor property is private and read through a plain getter,
 * except rawData, which is internal and has no getter.
 */
package com.elvivik.socialcloud.sdk.model.chat.message

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

/**
 * Parcelize builds the Parcel writing and CREATOR from the constructor properties; JsonObject is
 * not Parcelable, so rawData goes through JsonObjectParceler instead.
 */
@Parcelize
data class AmityPinnedMessage(
    private val messageId: String,
    private val parentId: String?,
    private val channelId: String,
    private val channelPublicId: String,
    private val messageFeedId: String,
    private val segment: Int,
    private val dataType: AmityMessage.DataType,
    private val data: AmityMessage.Data,
    @TypeParceler<JsonObject?, JsonObjectParceler>
    internal val rawData: JsonObject?,
    private val creatorId: String,
    private val creatorPublicId: String,
    private val isDeleted: Boolean,
    private val createdAt: DateTime,
    private val updatedAt: DateTime,
    private val pinnedBy: String,
    private val pinnedAt: DateTime
): Parcelable {

    fun getMessageId(): String = messageId

    fun getParentId(): String? = parentId

    fun getChannelId(): String = channelId

    fun getChannelPublicId(): String = channelPublicId

    // The message feed is exposed as the sub-channel
    fun getSubChannelId(): String = messageFeedId

    fun getSegment(): Int = segment

    fun getDataType(): AmityMessage.DataType = dataType

    fun getData(): AmityMessage.Data = data

    fun getCreatorId(): String = creatorId

    fun getCreatorPublicId(): String = creatorPublicId

    fun isDeleted(): Boolean = isDeleted

    fun getCreatedAt(): DateTime = createdAt

    fun getUpdatedAt(): DateTime = updatedAt

    /**
     * pinnedBy and pinnedAt describe the pin action, kept apart from the message's creatorId and
     * createdAt.
     */
    fun getPinnedBy(): String = pinnedBy

    fun getPinnedAt(): DateTime = pinnedAt
}
