/*
 * Wraps the archive list, which is null if the response lacks archives.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.google.gson.annotations.SerializedName

data class ChannelArchiveQueryDto(
    @SerializedName("archives") val archives: List<ChannelArchiveEntryDto>? = null
)
