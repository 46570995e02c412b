package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity

/**
 * One tag of a stored channel, so that channel lists can be narrowed by tag.
 */
@Entity(tableName = "channel_tag", primaryKeys = ["channelId", "tagName"])
class ChannelTagEntity(val channelId: String, val tagName: String)
