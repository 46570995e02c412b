/*
 * Holds one archive record, a channel id and archive time, both optional.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.google.gson.annotations.SerializedName

data class ChannelArchiveEntryDto(
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("archivedAt") val archivedAt: String? = null
)
