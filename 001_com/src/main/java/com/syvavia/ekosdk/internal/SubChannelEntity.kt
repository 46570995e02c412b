/*
 * Room row of the sub_channel table, keyed by subChannelId, which getId also returns so the row
 * works as an EkoObject.
 */
package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject
import org.joda.time.DateTime

/**
 * A stored sub-channel: a message feed of a channel.
 */
@Entity(tableName = "sub_channel")
class SubChannelEntity : EkoObject() {

    @PrimaryKey
    var subChannelId: String = ""

    var channelId: String = ""

    var channelInternalId: String = ""

    var creatorId: String = ""

    var path: String = ""

    var displayName: String = ""

    var messageCount: Int = 0

    var latestMessageId: String? = null

    var isDeleted: Boolean = false

    var lastActivity: DateTime? = null

    var editedAt: DateTime? = null

    /**
     * Ties the base object's identity to the primary key, so the two cannot drift apart.
     */
    override fun getId(): String = subChannelId
}
