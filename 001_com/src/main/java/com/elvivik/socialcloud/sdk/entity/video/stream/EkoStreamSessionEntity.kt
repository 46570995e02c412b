package com.elvivik.socialcloud.sdk.entity.video.stream

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.video.data.stream.StreamSessionSyncState
import org.joda.time.DateTime

/**
 * One viewing of a live stream on this device: when it started and ended, and how many seconds
 * were watched. [syncState] holds the key of a [StreamSessionSyncState].
 */
@Entity(tableName = "stream_session")
class EkoStreamSessionEntity(
    @PrimaryKey var sessionId: String,
    var streamId: String,
    var title: String,
    var startTime: DateTime,
    var resolution: String,
) {
    var endTime: DateTime? = null
    var watchSeconds: Long = 0
    var syncState: String = StreamSessionSyncState.PENDING.key
}
