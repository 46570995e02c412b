/*
 * Holds a read-only snapshot of a sub-channel that can be passed between Android components as a
 * Parcelable and tracked as a ReactorObject keyed by its sub-channel id and update time. Callers
 * outside the module read values only through getters; creator and path are visible inside the
 * module, and only creator can be reassigned there. subscription() wraps the object in a
 * sub-channel topic for event subscriptions.
 */
package com.elvivik.socialcloud.sdk.chat.subchannel

import android.os.Parcelable

import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.api.core.events.AmityTopicSubscription
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.ReactorObject

import kotlinx.android.parcel.Parcelize

import org.joda.time.DateTime

@Parcelize
data class AmitySubChannel internal constructor(
    private val subChannelId: String,
    private val channelId: String,
    private val publicChannelId: String,
    private val displayName: String,
    private val messageCount: Int,
    private val isDeleted: Boolean,
    private val latestMessageId: String,
    private val lastActivity: DateTime,
    private val creatorId: String,
    internal var creator: AmityUser?,
    private val editedAt: DateTime,
    private val createdAt: DateTime,
    private val updatedAt: DateTime,
    internal val path: String
) : Parcelable, ReactorObject {

    fun getSubChannelId(): String = subChannelId

    // Exposes the public channel id rather than the internal one
    fun getChannelId(): String = publicChannelId

    fun getDisplayName(): String = displayName

    fun getMessageCount(): Int = messageCount

    fun isDeleted(): Boolean = isDeleted

    fun getLatestMessageId(): String = latestMessageId

    fun getLastActivity(): DateTime = lastActivity

    fun getCreatorId(): String = creatorId

    /**
     * May be null, and because creator is an internal var its value can change after construction.
     */
    fun getCreator(): AmityUser? = creator

    fun getEditedAt(): DateTime = editedAt

    fun getCreatedAt(): DateTime = createdAt

    fun getUpdatedAt(): DateTime = updatedAt

    /**
     * Returns the same value as getUpdatedAt; uniqueId below uses subChannelId, not a channel id.
     */
    override fun updatedAt(): DateTime = updatedAt

    override fun uniqueId(): String = subChannelId

    fun subscription(): AmityTopicSubscription {
        return AmityTopicSubscription(AmityTopic.SUB_CHANNEL(this))
    }
}
