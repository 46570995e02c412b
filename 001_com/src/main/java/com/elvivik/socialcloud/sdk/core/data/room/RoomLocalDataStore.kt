/*
 * Inserts room entities into the user database inside a Completable, so the write runs only when a
 * caller subscribes.
 */
package com.elvivik.socialcloud.sdk.core.data.room

import com.elvivik.socialcloud.sdk.entity.video.room.RoomEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

internal class RoomLocalDataStore {

    fun saveRooms(rooms: List<RoomEntity>): Completable =
        Completable.fromAction { UserDatabase.get().roomDao().insert(rooms) }
}
