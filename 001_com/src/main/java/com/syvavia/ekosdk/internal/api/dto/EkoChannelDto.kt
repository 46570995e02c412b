/*
 * Holds one channel record as Gson reads it from JSON, with each property bound to its JSON key by
 * @SerializedName. Optional fields are nullable and default to null, while channelId, lastActivity
 * and moderatorMemberCount are the three with no default. Metadata is kept as a raw private
 * JsonElement and is read through getMetadata.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Some property names differ from their keys: "_id" fills mid and "isDeleted" fills deleted. Gson
 * has no built-in conversion for Joda DateTime, so parsing lastActivity and lastMessageAt depends
 * on the Gson instance having a DateTime adapter registered.
 */
data class EkoChannelDto(
        @SerializedName("channelId")
        val channelId: String,
        @SerializedName("_id")
        val mid: String? = null,
        @SerializedName("path")
        val path: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("displayName")
        val displayName: String? = null,
        @SerializedName("metadata")
        private val metadata: JsonElement? = null,
        @SerializedName("messageCount")
        val messageCount: Int? = null,
        @SerializedName("isRateLimited")
        val isRateLimited: Boolean? = null,
        @SerializedName("isMuted")
        val isMuted: Boolean? = null,
        @SerializedName("lastActivity")
        val lastActivity: DateTime,
        @SerializedName("lastMessageAt")
        val lastMessageAt: DateTime? = null,
        @SerializedName("memberCount")
        val memberCount: Int? = null,
        @SerializedName("tags")
        val tags: AmityTags? = null,
        @SerializedName("avatarFileId")
        val avatarFileId: String? = null,
        @SerializedName("moderatorMemberCount")
        val moderatorMemberCount: Int,
        @SerializedName("isDeleted")
        val deleted: Boolean? = null,
        @SerializedName("messagePreviewId")
        val messagePreviewId: String? = null,
        @SerializedName("pinnedMessage")
        val pinnedMessage: PinnedMessageDto? = null,
        @SerializedName("isPublic")
        val isPublic: Boolean? = null,
        @SerializedName("attachedTo")
        val attachedTo: EkoChannelAttachedToDto? = null,
        @SerializedName("notificationMode")
        val notificationMode: String? = null

) : EkoObjectDto() {

    // Metadata is exposed only when the raw element is a JSON object
    fun getMetadata(): JsonObject? = if (metadata != null && metadata.isJsonObject) metadata.asJsonObject else null
}
