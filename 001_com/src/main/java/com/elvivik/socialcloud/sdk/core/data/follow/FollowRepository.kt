/*
 * Coordinates the current user's follow and block relationships between a remote data store and a
 * local cache, and exposes the results as RxJava streams. Write operations call the remote store
 * first. They then persist the returned follow list through a persister or mapper, and some of
 * them also notify the following sync engine and adjust cached follower and following counts. Read
 * operations either observe the local cache directly or build Paging streams that pair a remote
 * mediator with a local paging source, mapping each row to a relationship model. The current
 * user's id is read from AmityCoreClient at call time.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import androidx.paging.PagingConfig
import androidx.paging.PagingData

import co.amity.rxbridge.toRx3

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.data.follow.info.MyFollowInfoModelMapper
import com.elvivik.socialcloud.sdk.core.data.follow.paging.BlockedMediator
import com.elvivik.socialcloud.sdk.core.data.follow.paging.BlockingMediator
import com.elvivik.socialcloud.sdk.core.data.follow.paging.FollowerMediator
import com.elvivik.socialcloud.sdk.core.data.follow.paging.FollowingMediator
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowerUserStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityMyFollowInfo
import com.elvivik.socialcloud.sdk.model.core.follow.AmityUserFollowInfo
import com.elvivik.socialcloud.sdk.social.data.follow.FollowRelationshipModelMapper
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.util.Rx3Amity

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Through its base class, the cached entity is a follow-count row keyed by user id, and the mapper
 * below turns it into AmityMyFollowInfo.
 */
class FollowRepository : AmityObjectRepository<EkoFollowCountEntity, AmityMyFollowInfo>() {

    override fun fetchAndSave(objectId: String): Completable {
        // The remote request takes no id, so objectId does not change what is fetched.
        // FetchAndSaveMapper stores the response, while the cache methods below read by objectId.
        return FollowRemoteDataStore().getMyFollowInfo().flatMapCompletable(FetchAndSaveMapper)
    }

    override fun queryFromCache(objectId: String): EkoFollowCountEntity? {
        return FollowLocalDataStore().getFollowCount(userId = objectId)
    }

    override fun observeFromCache(objectId: String): Flowable<EkoFollowCountEntity> {
        return FollowLocalDataStore().observeFollowCount(userId = objectId)
    }

    override fun mapper(): ModelMapper<EkoFollowCountEntity, AmityMyFollowInfo> {
        return MyFollowInfoModelMapper()
    }

    /**
     * The current user's cached follow counts, again after they are fetched and each time they
     * change.
     */
    fun getMyFollowInfo(): Flowable<AmityMyFollowInfo> {
        val userId = AmityCoreClient.getUserId()
        return Rx3Amity.safeMergeFlowableWithCompletable(observe(userId), fetchAndSave(userId))
    }

    fun getUserFollowInfo(userId: String): Flowable<AmityUserFollowInfo> {
        // The source is the signed-in user, so the relationship observed runs from them to the
        // requested user.
        val sourceUserId = AmityCoreClient.getUserId()
        val targetUserId = userId
        // The remote response is saved first, and the local streams start only after that
        // completes. A remote error ends the stream with no cached emission. combineLatest emits
        // once both the relationship row and the count row have emitted, and again whenever either
        // changes.
        return FollowRemoteDataStore().getUserFollowInfo(userId)
            .flatMapCompletable(GetUserFollowInfoMapper)
            .andThen(Flowable.combineLatest(
                FollowLocalDataStore().observeUserFollow(sourceUserId = sourceUserId, targetUserId = targetUserId),
                FollowLocalDataStore().observeFollowCount(userId = targetUserId),
                UserFollowInfoCombiner
            ))
    }

    fun requestFollow(userId: String): Single<AmityFollowStatus> {
        val targetUserId = userId
        return FollowRemoteDataStore().requestFollow(targetUserId)
            .flatMap { followListDto ->
                FollowQueryPersister().persist(followListDto)
                    .doOnComplete {
                        // Follows are passed to the sync engine only after persisting succeeds. If
                        // getFollowingSyncEngine returns null, nothing is notified.
                        followListDto.follows.forEach { followingSyncEngineEntity ->
                            CoreClient.getFollowingSyncEngine()?.onFollowChanged(followingSyncEngineEntity)
                        }
                    }
                    .andThen(Single.create { emitter ->
                        val status = AmityFollowStatus.enumOf(followListDto.follows.first().status)
                        // Counts change locally only for an immediate accept, and a PENDING
                        // request leaves both counts alone. For example, my cached following count
                        // of 5 becomes 6, and the target's follower count of 12 becomes 13.
                        if (status == AmityFollowStatus.ACCEPTED) {
                            val followLocalDataStore = FollowLocalDataStore()
                            val sourceUserId = AmityCoreClient.getUserId()
                            // If a user has no cached count row, the chain yields null and that
                            // count is not written.
                            val sourceFollowCountEntity = followLocalDataStore.getFollowCountByIdNow(userId = sourceUserId)
                            val newSourceFollowingCount = sourceFollowCountEntity?.followingCount?.plus(1)
                            newSourceFollowingCount?.let { followLocalDataStore.updateFollowingCount(userId = sourceUserId, followerCount = it) }
                            val targetFollowCountEntity = followLocalDataStore.getFollowCountByIdNow(userId = targetUserId)
                            val newTargetFollowerCount = targetFollowCountEntity?.followerCount?.plus(1)
                            newTargetFollowerCount?.let { followLocalDataStore.updateFollowerCount(userId = targetUserId, followerCount = it) }
                        }
                        // The status is emitted whether or not any counts were changed.
                        emitter.onSuccess(status)
                    })
            }
    }

    fun acceptFollow(userId: String): Completable {
        return FollowRemoteDataStore().acceptFollow(userId)
            .flatMapCompletable(AcceptFollowMapper(userId))
            .doOnError(AcceptFollowErrorConsumer(userId))
    }

    fun declineFollow(userId: String): Completable {
        // The response is handled by DeclineFollowMapper, and failures also reach
        // DeclineFollowErrorConsumer before propagating.
        return FollowRemoteDataStore().declineFollow(userId)
            .flatMapCompletable(DeclineFollowMapper)
            .doOnError(DeclineFollowErrorConsumer(userId))
    }

    fun removeFollower(userId: String): Completable {
        // This sends the same remote request as declineFollow. Only the mapper and the error
        // consumer differ, and both receive userId.
        return FollowRemoteDataStore().declineFollow(userId)
            .flatMapCompletable(RemoveFollowerMapper(userId))
            .doOnError(RemoveFollowerErrorConsumer(userId))
    }

    fun unfollow(userId: String): Completable {
        val targetUserId = userId
        return FollowRemoteDataStore().unfollow(targetUserId)
            .flatMapCompletable { followListDto ->
                FollowQueryPersister().persist(followListDto)
                    .doOnComplete {
                        // The sync engine is told the relationship is now NONE, using the ids
                        // already known rather than reading them from the response.
                        CoreClient.getFollowingSyncEngine()?.onFollowChanged(
                            from = AmityCoreClient.getUserId(),
                            to = userId,
                            status = AmityFollowStatus.NONE
                        )
                    }
                    .andThen(Completable.fromAction {
                        // Each count is decremented only when the result stays non-negative, so a
                        // cached 0 stays 0 instead of becoming -1. Missing rows are skipped. For
                        // example, a following count of 6 becomes 5.
                        val followLocalDataStore = FollowLocalDataStore()
                        val sourceUserId = AmityCoreClient.getUserId()
                        val sourceFollowCountEntity = followLocalDataStore.getFollowCountByIdNow(userId = sourceUserId)
                        val newSourceFollowingCount = sourceFollowCountEntity?.followingCount?.minus(1)
                        if (newSourceFollowingCount != null && newSourceFollowingCount >= 0) followLocalDataStore.updateFollowingCount(userId = sourceUserId, followerCount = newSourceFollowingCount)
                        val targetFollowCountEntity = followLocalDataStore.getFollowCountByIdNow(userId = targetUserId)
                        val newTargetFollowerCount = targetFollowCountEntity?.followerCount?.minus(1)
                        if (newTargetFollowerCount != null && newTargetFollowerCount >= 0) followLocalDataStore.updateFollowerCount(userId = targetUserId, followerCount = newTargetFollowerCount)
                    })
            }
            .doOnError(UnfollowErrorConsumer(userId))
    }

    fun getFollowingsPagingData(userId: String, filter: AmityFollowStatusFilter): Flowable<PagingData<AmityFollowRelationship>> {
        // Placeholders are off, so pages hold only loaded items and no nulls for unloaded
        // positions. The local source is passed as a lambda so that a fresh paging source can be
        // built whenever one is needed, because Paging requires a new PagingSource after each
        // invalidation.
        return PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false)
            .let { config ->
                DynamicQueryStreamPagerCreator(
                    pagingConfig = config,
                    mediator = FollowingMediator(
                        userId = userId,
                        filter = filter
                    ),
                    localSource = { FollowLocalDataStore().getFollowingsPagingSource(userId = userId, filter = filter) },
                    mapper = FollowRelationshipModelMapper()
                ).create().toRx3()
            }
    }

    fun getFollowersPagingData(userId: String, filter: AmityFollowStatusFilter): Flowable<PagingData<AmityFollowRelationship>> {
        // Same setup as the followings pager, but with FollowerMediator and the followers query
        // for the same userId and filter.
        return PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false)
            .let { config ->
                DynamicQueryStreamPagerCreator(
                    pagingConfig = config,
                    mediator = FollowerMediator(
                        userId = userId,
                        filter = filter
                    ),
                    localSource = { FollowLocalDataStore().getFollowersPagingSource(userId = userId, filter = filter) },
                    mapper = FollowRelationshipModelMapper()
                ).create().toRx3()
            }
    }

    fun getLatestFollowing(userId: String, filter: AmityFollowStatusFilter): Flowable<AmityFollowRelationship> {
        // Reads only the local cache, so nothing is emitted until a matching row exists there.
        return FollowLocalDataStore().getLatestFollowing(userId, filter)
            .map(LatestFollowingMapper)
    }

    fun getLatestFollower(userId: String, filter: AmityFollowStatusFilter): Flowable<AmityFollowRelationship> {
        return FollowLocalDataStore().getLatestFollower(userId, filter)
            .map(LatestFollowerMapper)
    }

    fun blockUser(userId: String): Completable {
        return FollowRemoteDataStore().blockUser(userId)
            .flatMapCompletable {
                FollowQueryPersister().persist(it)
                    .doOnComplete {
                        // After the block is persisted, the sync engine records BLOCKED from the
                        // current user toward userId.
                        CoreClient.getFollowingSyncEngine()?.onFollowChanged(
                            from = AmityCoreClient.getUserId(),
                            to = userId,
                            status = AmityFollowStatus.BLOCKED
                        )
                    }
            }
    }

    fun unblockUser(userId: String): Completable {
        // Unlike blockUser, nothing here notifies the sync engine, and UnblockUserMapper handles
        // the whole response.
        return FollowRemoteDataStore().unblockUser(userId).flatMapCompletable(UnblockUserMapper)
    }

    fun getBlockedUsersPagingData(): Flowable<PagingData<AmityFollowRelationship>> {
        // Blocked users are always listed for the signed-in user, and there is no parameter for
        // choosing another user.
        val userId = AmityCoreClient.getUserId()
        return PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false)
            .let { config ->
                DynamicQueryStreamPagerCreator(
                    pagingConfig = config,
                    mediator = BlockedMediator(userId),
                    localSource = { FollowLocalDataStore().getBlockedPagingSource(userId) },
                    mapper = FollowRelationshipModelMapper()
                ).create().toRx3()
            }
    }

    fun getMyFollowersByUserIds(userIds: List<String>): Single<List<AmityFollowerUserStatus>> {
        // An empty input returns at once without any network call.
        if (userIds.isEmpty()) return Single.just(emptyList())
        // A null follows list yields an empty list, and entries without a userId are dropped.
        return FollowRemoteDataStore().getMyFollowerIds(userIds)
            .map { followerIdsDto ->
                followerIdsDto.follows?.mapNotNull { follow ->
                    val id = follow.userId ?: return@mapNotNull null
                    val requestStatus = AmityFollowStatus.enumOf(follow.status)

                    // Only ACCEPTED and PENDING entries become results, and any other status, such
                    // as NONE or BLOCKED, is filtered out. For example, entries a/ACCEPTED,
                    // b/BLOCKED and c/PENDING give a and c.
                    when (requestStatus) {
                        AmityFollowStatus.ACCEPTED,
                        AmityFollowStatus.PENDING ->
                            AmityFollowerUserStatus(
                                userId = id,
                                status = requestStatus
                            )

                        else -> null
                    }
                } ?: emptyList()
            }
    }

    fun getAllBlockedUsers(): Single<List<EkoUserFollowStatusEntity>> {
        val sourceUserId = AmityCoreClient.getUserId()
        // Reads the cache only, so the result reflects whatever block rows have been persisted
        // locally.
        return FollowLocalDataStore().getBlockedUsers(sourceUserId)
    }

    fun getAllBlockingUsers(): Single<List<EkoUserFollowStatusEntity>> {
        val sourceUserId = AmityCoreClient.getUserId()
        // Same as getAllBlockedUsers, but it runs the blocking query for the current user.
        return FollowLocalDataStore().getBlockingUsers(sourceUserId)
    }

    fun observeBlockedUserIds(): Flowable<Set<String>> {
        val sourceUserId = AmityCoreClient.getUserId()
        // After mapping, distinctUntilChanged compares whole sets. Downstream therefore sees a new
        // emission only when the set of ids actually changes, not on every update of the
        // underlying rows.
        return FollowLocalDataStore().observeBlockedUserIds(sourceUserId)
            .map(BlockedUserIdsMapper)
            .distinctUntilChanged()
    }

    /**
     * Observes the ids of all users in a block relationship with the current user.
     */
    fun observeAllBlockRelatedUserIds(): Flowable<Set<String>> {
        val sourceUserId = AmityCoreClient.getUserId()
        // As in observeBlockedUserIds, repeated equal sets are suppressed after mapping.
        return FollowLocalDataStore().observeAllBlockRelatedUserIds(sourceUserId)
            .map(AllBlockRelatedUserIdsMapper)
            .distinctUntilChanged()
    }

    fun getBlockingUsersPagingData(): Flowable<PagingData<AmityFollowRelationship>> {
        // Mirrors getBlockedUsersPagingData, using the blocking mediator and the blocking local
        // query for the signed-in user.
        val userId = AmityCoreClient.getUserId()
        return PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false)
            .let { config ->
                DynamicQueryStreamPagerCreator(
                    pagingConfig = config,
                    mediator = BlockingMediator(userId),
                    localSource = { FollowLocalDataStore().getBlockingPagingSource(userId) },
                    mapper = FollowRelationshipModelMapper()
                ).create().toRx3()
            }
    }

    private fun getDefaultPageSize(): Int {
        // This page size is shared by all four pagers, so changing it affects each of them.
        return 20
    }
}
