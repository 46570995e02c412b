/*
 * Supplies the paging base class with the pieces for one room query. The four filters also build
 * the RoomKeyCreator key. The first page is requested by size and later pages by token. Each
 * answer is written to the database through RoomQueryPersister and then turned into a query token.
 * That token holds the next and previous cursors and the ids the page matched. The base class
 * works in RxJava 2 types, so the RxJava 3 calls are bridged with toRx2.
 */
package com.elvivik.socialcloud.sdk.video.data.room

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.core.data.room.RoomQueryPersister
import com.elvivik.socialcloud.sdk.dto.video.EkoRoomQueryDto
import com.elvivik.socialcloud.sdk.entity.video.room.RoomEntity
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoom
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.keycreator.RoomKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Fetches the pages of a room query into the room table; the nonce is the one of
 * RoomPagingDao.queryRoomList.
 */
internal class RoomMediator(
    private val statuses: List<String>,
    private val types: List<String>?,
    private val isDeleted: Boolean?,
    private val sortBy: String?,
) : DynamicQueryStreamMediator<RoomEntity, EkoRoomQueryDto, AmityRoom>(AmityNonce.ROOM_LIST, RoomKeyCreator(statuses, types, isDeleted, sortBy)) {

    override fun forceRefresh() = true

    /**
     * An empty publisher, so nothing beyond the fetched pages is pushed into this query.
     */
    override fun provideReactorPublisher(): Flowable<AmityRoom> = Flowable.empty()

    override fun getFirstPageRequest(pageSize: Int): Single<EkoRoomQueryDto> = query(pageSize, null)

    override fun getFetchByTokenRequest(token: String): Single<EkoRoomQueryDto> = query(null, token)

    private fun query(limit: Int?, token: String?): Single<EkoRoomQueryDto> =
        AmityHttpClient.get(RoomApi::class).flatMap { it.queryRooms(statuses, types, isDeleted, sortBy, limit, token) }.toRx2()

    override fun persistResponse(dto: EkoRoomQueryDto): Completable = RoomQueryPersister().persist(dto.result).toRx2()

    /**
     * Rooms with a null roomId are left out of matchedIds. A null rooms list gives an empty list,
     * so the page matches no ids.
     */
    override fun convertResponseToQueryToken(dto: EkoRoomQueryDto): DynamicQueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            keyCreator = dynamicQueryStreamKeyCreator,
            nextToken = dto.token.next,
            prevToken = dto.token.previous,
            matchedIds = dto.result.rooms.orEmpty().mapNotNull { it.roomId },
        )
}
