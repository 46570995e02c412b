package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * How many members have read and received a message, by the server's markers.
 */
@Entity(tableName = "message_marker")
class MessageMarkerEntity(
    @PrimaryKey var messageId: String,
    var readCount: Int,
    var deliveredCount: Int,
)
