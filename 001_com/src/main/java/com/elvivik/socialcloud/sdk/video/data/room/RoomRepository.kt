/*
 * Gives callers rooms in three ways. A single room is fetched by id, stored through
 * RoomQueryPersister, and then watched in the room table. Paged room lists pair a RoomMediator for
 * network pages with RoomPagingDao.queryRoomList for stored rows, passing the same four filters to
 * both so they select the same rooms. A room's recording urls come straight from the server. Every
 * stored room becomes an AmityRoom through one mapper, which also reads the room's moderation row
 * and its creator's user row.
 */
package com.elvivik.socialcloud.sdk.video.data.room

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.room.RoomQueryPersister
import com.elvivik.socialcloud.sdk.entity.video.room.RoomEntity
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoom
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoomModeration
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoomStatus
import com.google.gson.JsonArray
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime

internal class RoomRepository {

    /** Joins a stored room with its creator and its moderation. */
    private val mapper = object : ModelMapper<RoomEntity, AmityRoom>() {
        override fun map(entity: RoomEntity): AmityRoom = with(entity) {
            // The mapper makes blocking reads (getByRoomIdNow, getByIdNow), so every call queries
            // the database on the thread that calls it.
            val database = UserDatabase.get()
            // With no moderation row, the room's moderation is null.
            val moderation = database.roomModerationDao().getByRoomIdNow(roomId)?.let {
                AmityRoomModeration(it.moderationId, it.roomId, it.flagLabels.labels(), it.terminateLabels.labels())
            }
            // A null createdBy, or a creator with no stored user row, leaves the user null, while
            // createdBy itself is still passed on.
            AmityRoom(
                roomId, type, AmityRoomStatus.enumOf(status), title, description, targetType, targetId,
                referenceType, referenceId, liveChannelId, livePlaybackUrl, durationSeconds, parentRoomId,
                childRoomIds, createdBy, createdBy?.let { database.userDao().getByIdNow(it) }?.let(EkoUserMapper()::map),
                moderation, metadata, isDeleted, liveAt, endedAt, recordedAt, createdAt, updatedAt,
            )
        }
    }

    /**
     * A null array gives an empty list. Every element is read as a JSON object. For example,
     * {"category":"nudity","threshold":0.8,"detectedAt":1000} becomes Label("nudity", 0.8,
     * DateTime(1000 ms after the epoch)).
     */
    private fun JsonArray?.labels(): List<AmityRoomModeration.Label> = this?.map { element ->
        val label = element.asJsonObject
        // A missing key and a JSON null both give null, so that field of the label is null rather
        // than an error.
        fun value(name: String) = label.get(name)?.takeUnless { it.isJsonNull }
        AmityRoomModeration.Label(value("category")?.asString, value("threshold")?.asDouble, value("detectedAt")?.asLong?.let(::DateTime))
    } ?: emptyList()

    /**
     * Fetches the room, then emits it as stored, again after each change.
     */
    fun getRoom(roomId: String): Flowable<AmityRoom> =
        AmityHttpClient.get(RoomApi::class).flatMap { it.getRoom(roomId) }
            .flatMapCompletable { RoomQueryPersister().persist(it) }
            .andThen(UserDatabase.get().roomDao().getById(roomId))
            .map(mapper::map)
            .subscribeOn(Schedulers.io())

    /**
     * The rooms in any of [statuses], of [types] (all when null) and, unless null, of that deletion
     * state, page by page in the order of [sortBy].
     */
    fun getRooms(statuses: List<String>, types: List<String>?, isDeleted: Boolean?, sortBy: String?): Flowable<PagingData<AmityRoom>> =
        DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(pageSize = DEFAULT_PAGE_SIZE, enablePlaceholders = false),
            mediator = RoomMediator(statuses, types, isDeleted, sortBy),
            localSource = { UserDatabase.get().roomPagingDao().queryRoomList(statuses, types, isDeleted, sortBy) },
            mapper = mapper,
        ).create().toRx3()

    /** The urls of the room's recordings; none until it is recorded. */
    fun getRecordedUrls(roomId: String): Single<List<String>> =
        AmityHttpClient.get(RoomApi::class).flatMap { it.getRecordedUrls(roomId) }.map { it.recordedUrls.orEmpty() }

    private companion object {
        /**
         * Page size for the room pager. With placeholders off, the list only grows as each page is
         * loaded.
         */
        const val DEFAULT_PAGE_SIZE = 20
    }
}
