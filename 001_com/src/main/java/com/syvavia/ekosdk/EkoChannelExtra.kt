package com.syvavia.ekosdk

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * What the device knows of a channel beyond the server's copy: how far the user has read and was
 * mentioned here, ahead of the server, and whether the channel is being read.
 */
@Entity(tableName = "channel_extra")
class EkoChannelExtra(channelId: String?) {

    @PrimaryKey
    var channelId: String = channelId ?: ""

    var localReadToSegment: Int = 0

    var localLastMentionedSegment: Int = 0

    var readStatus: EkoChannelReadStatus = EkoChannelReadStatus.NOT_READING
}
