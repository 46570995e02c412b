package com.elvivik.socialcloud.sdk.api.video.room

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoom
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoomStatus
import com.elvivik.socialcloud.sdk.video.data.room.RoomRepository
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

class AmityRoomRepository internal constructor() {

    /**
     * The room as a live object: fetched, then again each time its stored copy changes.
     */
    fun getRoom(roomId: String): Flowable<AmityRoom> = RoomRepository().getRoom(roomId)

    /**
     * The rooms in any of [statuses] and of [types] (all when null), not deleted unless
     * [includeDeleted], oldest first when [sortBy] is `firstCreated`, newest first when `lastCreated`.
     */
    fun getRooms(
        statuses: List<AmityRoomStatus>,
        types: List<String>? = null,
        includeDeleted: Boolean = false,
        sortBy: String = "lastCreated",
    ): Flowable<PagingData<AmityRoom>> {
        require(statuses.isNotEmpty()) { "statuses must not be empty" }
        return RoomRepository().getRooms(statuses.map { it.apiKey }, types, if (includeDeleted) null else false, sortBy)
    }

    /** The urls of the room's recordings. */
    fun getRecordedUrls(roomId: String): Single<List<String>> = RoomRepository().getRecordedUrls(roomId)
}
