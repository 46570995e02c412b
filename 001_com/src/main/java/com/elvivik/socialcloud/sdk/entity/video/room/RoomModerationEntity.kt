package com.elvivik.socialcloud.sdk.entity.video.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonArray
import com.syvavia.ekosdk.EkoObject

/**
 * The moderation of a room: the labels its content was flagged with and those that ended it, each
 * `{"category", "threshold", "detectedAt"}` with detectedAt in epoch millis.
 */
@Entity(tableName = "room_moderation")
class RoomModerationEntity : EkoObject() {
    @PrimaryKey
    var moderationId: String = ""
    var roomId: String = ""
    var flagLabels: JsonArray? = null
    var terminateLabels: JsonArray? = null

    override fun getId(): String = moderationId
}
