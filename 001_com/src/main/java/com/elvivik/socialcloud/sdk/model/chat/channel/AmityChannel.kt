/*
 * Holds one channel as a Parcelable value whose fields are private and read through getter
 * functions; only code in the SDK's module can construct it. avatar and pinnedMessage are declared
 * in the body, so they are left out of parceling and also out of equals, hashCode and copy. A
 * channel read back from a Parcel has both null, and two channels that differ only in them are
 * equal.
 */
package com.elvivik.socialcloud.sdk.model.chat.channel

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.chat.message.AmityPinnedMessage
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

/**
 * A chat channel as the app sees it, with the current user's unread count and mention in it.
 */
@Parcelize
@TypeParceler<JsonObject?, JsonObjectParceler>
data class AmityChannel internal constructor(
    private val channelId: String,
    private val internalChannelId: String,
    private val type: Type,
    private val displayName: String,
    private val avatarFileId: String?,
    private val metadata: JsonObject?,
    private val tags: AmityTags,
    private val memberCount: Int,
    private val messageCount: Int,
    private val isMuted: Boolean,
    private val isDeleted: Boolean,
    private val isPublic: Boolean,
    private val lastActivity: DateTime?,
    private val notificationMode: AmityChannelNotificationMode,
    private val unreadCount: Int,
    private val hasMentioned: Boolean,
) : Parcelable {

    enum class Type(val apiKey: String) {
        COMMUNITY("community"),
        LIVE("live"),
        BROADCAST("broadcast"),
        CONVERSATION("conversation"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Matches apiKey exactly: "live" gives LIVE, while null, "Live" or any other string
             * gives UNKNOWN.
             */
            fun enumOf(apiKey: String?): Type = values().find { it.apiKey == apiKey } ?: UNKNOWN
        }
    }

    // Not a constructor field, so it is null unless something assigns it after the channel is
    // built.
    @IgnoredOnParcel
    internal var avatar: AmityImage? = null

    @IgnoredOnParcel
    internal var pinnedMessage: AmityPinnedMessage? = null

    fun getChannelId(): String = channelId

    // The default sub-channel id is the channel's own id.
    fun getDefaultSubChannelId(): String = channelId

    fun getChannelType(): Type = type

    fun getDisplayName(): String = displayName

    fun getAvatarFileId(): String? = avatarFileId

    fun getAvatar(): AmityImage? = avatar

    fun getPinnedMessage(): AmityPinnedMessage? = pinnedMessage

    fun getMetadata(): JsonObject? = metadata

    fun getTags(): AmityTags = tags

    fun getMemberCount(): Int = memberCount

    fun getMessageCount(): Int = messageCount

    fun isMuted(): Boolean = isMuted

    fun isDeleted(): Boolean = isDeleted

    fun isPublic(): Boolean = isPublic

    fun getLastActivity(): DateTime? = lastActivity

    fun getNotificationMode(): AmityChannelNotificationMode = notificationMode

    /**
     * Messages after the current user's read position.
     */
    fun getUnreadCount(): Int = unreadCount

    /**
     * Whether the current user was mentioned after the read position.
     */
    fun hasMentioned(): Boolean = hasMentioned

    // internalChannelId is kept apart from channelId and can only be read inside the SDK's module.
    internal fun getInternalChannelId(): String = internalChannelId
}
