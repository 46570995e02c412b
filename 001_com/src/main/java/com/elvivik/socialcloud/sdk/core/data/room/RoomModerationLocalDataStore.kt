/*
 * Inserts room moderation entities into the user database inside a Completable, so the write runs
 * only when a caller subscribes.
 */
package com.elvivik.socialcloud.sdk.core.data.room

import com.elvivik.socialcloud.sdk.entity.video.room.RoomModerationEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

internal class RoomModerationLocalDataStore {

    fun saveModerations(moderations: List<RoomModerationEntity>): Completable =
        Completable.fromAction { UserDatabase.get().roomModerationDao().insert(moderations) }
}
