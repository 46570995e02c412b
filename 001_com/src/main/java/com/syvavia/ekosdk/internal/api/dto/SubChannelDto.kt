package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * One sub-channel (message feed) of a channel as the server sends it.
 */
class SubChannelDto(
    @SerializedName("messageFeedId") val subChannelId: String,
    @SerializedName("channelPublicId") val channelId: String,
    @SerializedName("channelId") val channelInternalId: String = "",
    @SerializedName("creatorPublicId") val creatorId: String = "",
    @SerializedName("path") val path: String = "",
    @SerializedName("name") val displayName: String? = null,
    @SerializedName("messageCount") val messageCount: Int = 0,
    @SerializedName("lastMessageId") val latestMessageId: String? = null,
    @SerializedName("isDeleted") val isDeleted: Boolean = false,
    @SerializedName("lastMessageTimestamp") val lastActivity: DateTime? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
    @SerializedName("editedAt") val editedAt: DateTime? = null,
)
