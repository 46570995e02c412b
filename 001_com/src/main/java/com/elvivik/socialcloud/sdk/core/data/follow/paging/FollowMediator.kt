package com.elvivik.socialcloud.sdk.core.data.follow.paging

import co.amity.rxbridge.toRx2
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.core.data.follow.FollowQueryPersister
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRemoteDataStore
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRepository
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Fetches one follow list page by page; the first page sends only a limit, later pages only a
 * token. FollowingPagingDao reads the list with the same nonce and key.
 */
abstract class FollowMediator(
    nonce: Int,
    userId: String,
    statuses: List<String>
) : DynamicQueryStreamMediator<EkoUserFollowStatusEntity, EkoFollowQueryDto, AmityFollowRelationship>(
    nonce,
    FollowKeyCreator(userId, statuses)
) {
    abstract fun getRequest(limit: Int?, token: String?): io.reactivex.rxjava3.core.Single<EkoFollowQueryDto>

    override fun forceRefresh() = true

    /**
     * As with the latest channel of a channel list, only a follow that the fetched pages do not hold
     * yet is new to the list; a follow it holds shows through its pages, without a page fetched
     * again that could bring back a state older than a later change.
     */
    override fun shouldInsertReactorId(reactorObject: AmityFollowRelationship): Boolean =
        reactorObject.id !in UserDatabase.get().queryTokenDao().pagingIds(AmityPagingId.hash(dynamicQueryStreamKeyCreator.toMap()), nonce)

    override fun getFirstPageRequest(pageSize: Int): Single<EkoFollowQueryDto> = getRequest(pageSize, null).toRx2()

    override fun getFetchByTokenRequest(token: String): Single<EkoFollowQueryDto> = getRequest(null, token).toRx2()

    override fun persistResponse(dto: EkoFollowQueryDto): Completable = FollowQueryPersister().persist(dto).toRx2()

    override fun convertResponseToQueryToken(dto: EkoFollowQueryDto): DynamicQueryStreamQueryToken {
        return DynamicQueryStreamQueryToken(
            keyCreator = dynamicQueryStreamKeyCreator,
            nextToken = dto.paging?.next,
            prevToken = dto.paging?.previous,
            matchedIds = dto.follows.mapNotNull { follow ->
                if (follow.from == null || follow.to == null) null
                else EkoUserFollowStatusEntity.idOf(follow.from, follow.to)
            }
        )
    }
}

/** The follows by [userId] that [filter] lets through, newest follows put on top. */
class FollowingMediator(
    private val userId: String,
    private val filter: AmityFollowStatusFilter
) : FollowMediator(FollowKeyCreator.FOLLOWING_NONCE, userId, filter.statuses) {

    override fun getRequest(limit: Int?, token: String?) =
        FollowRemoteDataStore().getFollowings(userId, filter.apiKey, limit, token)

    override fun provideReactorPublisher(): Flowable<AmityFollowRelationship> =
        FollowRepository().getLatestFollowing(userId, filter).toRx2()
}

/** The follows toward [userId] that [filter] lets through, newest follows put on top. */
class FollowerMediator(
    private val userId: String,
    private val filter: AmityFollowStatusFilter
) : FollowMediator(FollowKeyCreator.FOLLOWER_NONCE, userId, filter.statuses) {

    override fun getRequest(limit: Int?, token: String?) =
        FollowRemoteDataStore().getFollowers(userId, filter.apiKey, limit, token)

    override fun provideReactorPublisher(): Flowable<AmityFollowRelationship> =
        FollowRepository().getLatestFollower(userId, filter).toRx2()
}

/** The users that [userId], the current user, blocks; newly blocked users put on top. */
class BlockedMediator(
    private val userId: String
) : FollowMediator(FollowKeyCreator.BLOCKED_NONCE, userId, listOf(AmityFollowStatus.BLOCKED.apiKey)) {

    override fun getRequest(limit: Int?, token: String?) = FollowRemoteDataStore().getBlockedUsers(limit, token)

    override fun provideReactorPublisher(): Flowable<AmityFollowRelationship> =
        FollowRepository().getLatestFollowing(userId, AmityFollowStatusFilter.BLOCKED).toRx2()
}

/** The users that block [userId], the current user. */
class BlockingMediator(
    private val userId: String
) : FollowMediator(FollowKeyCreator.BLOCKING_NONCE, userId, listOf(AmityFollowStatus.BLOCKED.apiKey)) {

    override fun getRequest(limit: Int?, token: String?) = FollowRemoteDataStore().getBlockingUsers(limit, token)

    override fun provideReactorPublisher(): Flowable<AmityFollowRelationship> =
        FollowRepository().getLatestFollower(userId, AmityFollowStatusFilter.BLOCKED).toRx2()
}
