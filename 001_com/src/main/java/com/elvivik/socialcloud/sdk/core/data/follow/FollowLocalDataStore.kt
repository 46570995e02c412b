/*
 * Wraps the user database's follow, follow-count and follow paging DAOs for local follow data.
 * saveFollow and saveFollowCount return deferred Completables, so nothing is stored until a caller
 * subscribes. Every other method passes its arguments straight to a DAO fetched from
 * UserDatabase.get() on each call. saveFollow is the only method that runs in a transaction or
 * reads the current user.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import androidx.paging.PagingSource

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

internal class FollowLocalDataStore {
    /**
     * Deferred until subscribed, and all entities are saved before any delete runs. An empty list
     * saves nothing and deletes nothing. A stored follow that is newer (a change made while an older
     * answer was on its way) stays.
     */
    fun saveFollow(incoming: List<EkoUserFollowStatusEntity>) = Completable.fromAction { UserDatabase.get().runInTransaction {
        // Stored rows for all incoming ids come from one query keyed by followId, so duplicate
        // incoming ids are each checked against the same stored row.
        val stored = UserDatabase.get().followDao().getByIdsNow(incoming.map { it.followId }).associateBy { it.followId }
        // With no stored row, the lookup yields null and null != true keeps the follow; only
        // isNewerThan returning true drops it. For example, if one incoming follow has no stored
        // row and another's stored row is newer, only the first is saved.
        val follows = incoming.filter { stored[it.followId]?.isNewerThan(it) != true }
        // The deletes in also run after save returns, inside the same transaction, and see only
        // follows that passed the filter, so a stale BLOCKED entry deletes nothing.
        UserDatabase.get().followDao().save(follows).also {
            // Read once per call and compared with sourceUserId, so only blocks made by the
            // current user lead to a delete.
            val me = AmityCoreClient.getUserId()
            follows.forEach {
                // When the current user blocks someone, drop that user's follow of the current user
                if (it.status == AmityFollowStatus.BLOCKED.apiKey && it.sourceUserId == me) {
                    // Target and source are passed in swapped order, so the removed row has the
                    // blocked user as source and the current user as target.
                    UserDatabase.get().followDao()
                        .deleteBySourceAndTarget(it.targetUserId, it.sourceUserId)
                }
            }
        } } }

    /**
     * Deferred like saveFollow, but with no transaction and no freshness check, so every count
     * passed in goes to save as it is.
     */
    fun saveFollowCount(followCounts: List<EkoFollowCountEntity>) =
        Completable.fromAction { UserDatabase.get().followCountDao().save(followCounts) }

    fun getFollowCount(userId: String) =
        UserDatabase.get().followCountDao().getByIdNow(userId)

    fun observeFollowCount(userId: String) =
        UserDatabase.get().followCountDao().getById(userId)

    fun observeUserFollow(sourceUserId: String, targetUserId: String) =
        UserDatabase.get().followDao().getUserFollowById(sourceUserId, targetUserId)

    fun getFollowingsPagingSource(userId: String, filter: AmityFollowStatusFilter) =
        UserDatabase.get().followingPagingDao().getFollowingPagingSource(userId, filter)

    fun getFollowersPagingSource(userId: String, filter: AmityFollowStatusFilter) =
        UserDatabase.get().followingPagingDao().getFollowerPagingSource(userId, filter)

    /**
     * Unlike the paging sources, which take the whole filter, this passes only the filter's
     * statuses to the DAO.
     */
    fun getLatestFollowing(userId: String, filter: AmityFollowStatusFilter) =
        UserDatabase.get().followDao().getLatestFollowing(userId, filter.statuses)

    fun getLatestFollower(userId: String, filter: AmityFollowStatusFilter) =
        UserDatabase.get().followDao().getLatestFollower(userId, filter.statuses)

    fun updateFollower(userId: String, status: AmityFollowStatus) =
        UserDatabase.get().followDao().updateFollower(userId, status.apiKey)

    fun updateFollowing(userId: String, status: AmityFollowStatus) =
        UserDatabase.get().followDao().updateFollowing(userId, status.apiKey)

    /**
     * Uses the same DAO call as getFollowCount.
     */
    fun getFollowCountByIdNow(userId: String) =
        UserDatabase.get().followCountDao().getByIdNow(userId)

    fun updateFollowerCount(userId: String, followerCount: Int) =
        UserDatabase.get().followCountDao().updateFollowerCount(userId, followerCount)

    fun updatePendingCount(userId: String, followerCount: Int) =
        UserDatabase.get().followCountDao().updatePendingCount(userId, followerCount)

    fun updateFollowingCount(userId: String, followerCount: Int) =
        UserDatabase.get().followCountDao().updateFollowingCount(userId, followerCount)

    fun getBlockedPagingSource(userId: String) =
        UserDatabase.get().followingPagingDao().getBlockedPagingSource(userId)

    fun notifyUserUpdate(userId: String) =
        UserDatabase.get().followDao().updateUser(userId)

    fun getBlockedUsers(userId: String) =
        UserDatabase.get().followDao().getBlockedUsers(userId)

    fun getBlockingUsers(userId: String) =
        UserDatabase.get().followDao().getBlockingUsers(userId)

    fun observeAllBlockRelatedUserIds(userId: String) =
        UserDatabase.get().followDao().observeAllBlockRelatedUserIds(userId)

    fun getBlockingPagingSource(userId: String) =
        UserDatabase.get().followingPagingDao().getBlockingPagingSource(userId)

    fun observeBlockedUserIds(userId: String) =
        UserDatabase.get().followDao().observeBlockedUserIds(userId)
}
