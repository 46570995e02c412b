package com.elvivik.socialcloud.sdk.entity.video.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject
import org.joda.time.DateTime

/**
 * A stored room: a live video room, possibly the parent of child rooms, that a post or a community
 * may refer to. [status] holds the key of an AmityRoomStatus.
 */
@Entity(tableName = "room")
class RoomEntity : EkoObject() {
    @PrimaryKey
    var roomId: String = ""
    var type: String? = null
    var targetType: String? = null
    var targetId: String? = null
    var referenceType: String? = null
    var referenceId: String? = null
    var liveChannelEnabled: Boolean = false
    var liveChannelId: String? = null
    var title: String? = null
    var description: String? = null
    var thumbnailFileId: String? = null
    var status: String? = null
    var participants: JsonArray? = null
    var livePlaybackUrl: String? = null
    var durationSeconds: Int? = null
    var parentRoomId: String? = null
    var childRoomIds: List<String> = emptyList()
    var createdBy: String? = null
    var liveAt: DateTime? = null
    var endedAt: DateTime? = null
    var recordedAt: DateTime? = null
    var isDeleted: Boolean = false
    var deletedAt: DateTime? = null
    var deletedBy: String? = null
    var metadata: JsonObject? = null

    override fun getId(): String = roomId
}
