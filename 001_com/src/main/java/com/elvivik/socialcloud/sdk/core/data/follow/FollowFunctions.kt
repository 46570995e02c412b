/*
 * The steps FollowRepository chains after a follow request: storing an answer, adjusting the cached
 * counts the answer does not carry, and forgetting a follow the back end no longer knows.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityUserFollowInfo
import com.elvivik.socialcloud.sdk.social.data.follow.FollowRelationshipModelMapper
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/** Adds [delta] to a cached count of [userId], never below 0; nothing while none is cached. */
private fun adjustCount(userId: String, delta: Int, count: (EkoFollowCountEntity) -> Int, update: (FollowLocalDataStore, Int) -> Unit) {
    val store = FollowLocalDataStore()
    store.getFollowCountByIdNow(userId)?.let { update(store, maxOf(0, count(it) + delta)) }
}

private fun adjustFollowerCount(userId: String, delta: Int) =
    adjustCount(userId, delta, { it.followerCount }) { store, n -> store.updateFollowerCount(userId, n) }

private fun adjustFollowingCount(userId: String, delta: Int) =
    adjustCount(userId, delta, { it.followingCount }) { store, n -> store.updateFollowingCount(userId, n) }

private fun adjustPendingCount(userId: String, delta: Int) =
    adjustCount(userId, delta, { it.pendingCount }) { store, n -> store.updatePendingCount(userId, n) }

private fun persist(dto: EkoFollowQueryDto, then: () -> Unit = {}): Completable =
    FollowQueryPersister().persist(dto).andThen(Completable.fromAction(then))

/** Whether [error] says the back end knows no such follow (or user). */
private fun isNotFound(error: Throwable) = AmityError.from(error) == AmityError.ITEM_NOT_FOUND

/** Stores the current user's follow counts. */
internal object FetchAndSaveMapper : Function<EkoFollowQueryDto, CompletableSource> {
    override fun apply(dto: EkoFollowQueryDto): CompletableSource = persist(dto)
}

/** Stores another user's follow counts and the current user's follow toward it. */
internal object GetUserFollowInfoMapper : Function<EkoFollowQueryDto, CompletableSource> {
    override fun apply(dto: EkoFollowQueryDto): CompletableSource = persist(dto)
}

internal object UserFollowInfoCombiner : BiFunction<EkoUserFollowStatusEntity, EkoFollowCountEntity, AmityUserFollowInfo> {
    override fun apply(follow: EkoUserFollowStatusEntity, count: EkoFollowCountEntity): AmityUserFollowInfo {
        return AmityUserFollowInfo(
            followerCount = count.followerCount,
            followingCount = count.followingCount,
            status = AmityFollowStatus.enumOf(follow.status)
        )
    }
}

/** [userId] now follows the current user: one request fewer waits, one follower more. */
internal class AcceptFollowMapper(private val userId: String) : Function<EkoFollowQueryDto, CompletableSource> {
    override fun apply(dto: EkoFollowQueryDto): CompletableSource = persist(dto) {
        val me = ActiveUserIdGetUseCase().execute()
        adjustPendingCount(me, -1)
        adjustFollowerCount(me, 1)
        adjustFollowingCount(userId, 1)
    }
}

/** The declined request no longer waits. */
internal object DeclineFollowMapper : Function<EkoFollowQueryDto, CompletableSource> {
    override fun apply(dto: EkoFollowQueryDto): CompletableSource = persist(dto) {
        adjustPendingCount(ActiveUserIdGetUseCase().execute(), -1)
    }
}

/** [userId] no longer follows the current user. */
internal class RemoveFollowerMapper(private val userId: String) : Function<EkoFollowQueryDto, CompletableSource> {
    override fun apply(dto: EkoFollowQueryDto): CompletableSource = persist(dto) {
        adjustFollowerCount(ActiveUserIdGetUseCase().execute(), -1)
        adjustFollowingCount(userId, -1)
    }
}

internal object UnblockUserMapper : Function<EkoFollowQueryDto, CompletableSource> {
    override fun apply(dto: EkoFollowQueryDto): CompletableSource = persist(dto)
}

/** A request of [userId] the back end no longer knows is forgotten here too. */
internal class AcceptFollowErrorConsumer(private val userId: String) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (isNotFound(error)) FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
    }
}

internal class DeclineFollowErrorConsumer(private val userId: String) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (isNotFound(error)) FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
    }
}

internal class RemoveFollowerErrorConsumer(private val userId: String) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (isNotFound(error)) FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
    }
}

/** A follow toward [userId] the back end no longer knows is forgotten here too. */
internal class UnfollowErrorConsumer(private val userId: String) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (isNotFound(error)) FollowLocalDataStore().updateFollowing(userId, AmityFollowStatus.NONE)
    }
}

internal object LatestFollowingMapper : Function<EkoUserFollowStatusEntity, AmityFollowRelationship> {
    override fun apply(entity: EkoUserFollowStatusEntity) = FollowRelationshipModelMapper().map(entity)
}

internal object LatestFollowerMapper : Function<EkoUserFollowStatusEntity, AmityFollowRelationship> {
    override fun apply(entity: EkoUserFollowStatusEntity) = FollowRelationshipModelMapper().map(entity)
}

/** The users blocked, from the current user's block rows. */
internal object BlockedUserIdsMapper : Function<List<EkoUserFollowStatusEntity>, Set<String>> {
    override fun apply(blocks: List<EkoUserFollowStatusEntity>): Set<String> = blocks.map { it.targetUserId }.toSet()
}

/** The other user of each block from or toward the current user. */
internal object AllBlockRelatedUserIdsMapper : Function<List<EkoUserFollowStatusEntity>, Set<String>> {
    override fun apply(blocks: List<EkoUserFollowStatusEntity>): Set<String> {
        val me = ActiveUserIdGetUseCase().execute()
        return blocks.map { if (it.sourceUserId == me) it.targetUserId else it.sourceUserId }.toSet()
    }
}
