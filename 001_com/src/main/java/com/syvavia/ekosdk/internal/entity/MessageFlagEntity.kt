package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Whether the current user has flagged a message.
 */
@Entity(tableName = "message_flag")
class MessageFlagEntity(
    @PrimaryKey var messageId: String,
    var isFlaggedByMe: Boolean,
)
