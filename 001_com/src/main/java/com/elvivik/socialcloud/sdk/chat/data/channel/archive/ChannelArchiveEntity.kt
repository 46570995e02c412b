package com.elvivik.socialcloud.sdk.chat.data.channel.archive

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.joda.time.DateTime

/**
 * A channel the user archived, and when (null when not known here).
 */
@Entity(tableName = "channel_archive")
data class ChannelArchiveEntity(
    @PrimaryKey val channelId: String,
    val archivedAt: DateTime?,
)
