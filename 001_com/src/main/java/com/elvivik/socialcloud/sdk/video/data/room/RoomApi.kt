package com.elvivik.socialcloud.sdk.video.data.room

import com.elvivik.socialcloud.sdk.dto.video.EkoRoomQueryDto
import com.elvivik.socialcloud.sdk.dto.video.EkoRoomRecordedUrlsDto
import com.elvivik.socialcloud.sdk.dto.video.RoomListDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Rooms: each answer holds the rooms under `rooms`, with their child rooms, moderations, users and files.
 */
internal interface RoomApi {

    @GET("api/v1/rooms/{roomId}")
    fun getRoom(@Path("roomId") roomId: String): Single<RoomListDto>

    /**
     * The rooms in any of [statuses] and of [types] (all when null), a page at a time.
     */
    @GET("api/v1/rooms")
    fun queryRooms(
        @Query("statuses[]") statuses: List<String>,
        @Query("types[]") types: List<String>?,
        @Query("isDeleted") isDeleted: Boolean?,
        @Query("sortBy") sortBy: String?,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoRoomQueryDto>

    @GET("api/v1/rooms/{roomId}/recorded-urls")
    fun getRecordedUrls(@Path("roomId") roomId: String): Single<EkoRoomRecordedUrlsDto>
}
