package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

@Dao
abstract class EkoFollowDao : EkoObjectDao<EkoUserFollowStatusEntity>() {

    @Query("SELECT * FROM follow WHERE followId IN (:followIds)")
    abstract fun getByIdsNow(followIds: List<String>): List<EkoUserFollowStatusEntity>

    @Query("DELETE FROM follow WHERE sourceUserId = :sourceUserId AND targetUserId = :targetUserId")
    abstract fun deleteBySourceAndTarget(sourceUserId: String, targetUserId: String)

    /** Emits the follow and again after each change; nothing while none is stored. */
    @Query("SELECT * FROM follow WHERE sourceUserId = :sourceUserId AND targetUserId = :targetUserId LIMIT 1")
    abstract fun getUserFollowById(sourceUserId: String, targetUserId: String): Flowable<EkoUserFollowStatusEntity>

    /** The follow by [userId] changed last among those of [statuses]. */
    @Query("SELECT * FROM follow WHERE sourceUserId = :userId AND status IN (:statuses) ORDER BY updatedAt DESC LIMIT 1")
    abstract fun getLatestFollowing(userId: String, statuses: List<String>): Flowable<EkoUserFollowStatusEntity>

    /** The follow toward [userId] changed last among those of [statuses]. */
    @Query("SELECT * FROM follow WHERE targetUserId = :userId AND status IN (:statuses) ORDER BY updatedAt DESC LIMIT 1")
    abstract fun getLatestFollower(userId: String, statuses: List<String>): Flowable<EkoUserFollowStatusEntity>

    @Query("UPDATE follow SET status = :status WHERE sourceUserId = :sourceUserId AND targetUserId = :targetUserId")
    abstract fun updateStatus(sourceUserId: String, targetUserId: String, status: String)

    /** Sets the status of [userId]'s follow toward the current user. */
    fun updateFollower(userId: String, status: String) = updateStatus(userId, ActiveUserIdGetUseCase().execute(), status)

    /** Sets the status of the current user's follow toward [userId]. */
    fun updateFollowing(userId: String, status: String) = updateStatus(ActiveUserIdGetUseCase().execute(), userId, status)

    /** Rewrites the follows of [userId] as they are, so that lists showing them read its user again. */
    @Query("UPDATE follow SET status = status WHERE sourceUserId = :userId OR targetUserId = :userId")
    abstract fun updateUser(userId: String)

    @Query("SELECT * FROM follow WHERE sourceUserId = :userId AND status = :status")
    abstract fun getFollowingsNow(userId: String, status: String): List<EkoUserFollowStatusEntity>

    @Query("SELECT * FROM follow WHERE targetUserId = :userId AND status = :status")
    abstract fun getFollowersNow(userId: String, status: String): List<EkoUserFollowStatusEntity>

    /** The users that [userId] blocks, as their block rows. */
    fun getBlockedUsers(userId: String): Single<List<EkoUserFollowStatusEntity>> =
        Single.fromCallable { getFollowingsNow(userId, AmityFollowStatus.BLOCKED.apiKey) }

    /** The users that block [userId], as their block rows. */
    fun getBlockingUsers(userId: String): Single<List<EkoUserFollowStatusEntity>> =
        Single.fromCallable { getFollowersNow(userId, AmityFollowStatus.BLOCKED.apiKey) }

    @Query("DELETE FROM follow WHERE targetUserId = :userId AND status = :status")
    abstract fun deleteFollowers(userId: String, status: String)

    /** Forgets the users that block [userId]. */
    fun deleteBlockingUsers(userId: String) = deleteFollowers(userId, AmityFollowStatus.BLOCKED.apiKey)

    @Query("SELECT * FROM follow WHERE (sourceUserId = :userId OR targetUserId = :userId) AND status = :status")
    abstract fun observeAllFollows(userId: String, status: String): Flowable<List<EkoUserFollowStatusEntity>>

    @Query("SELECT * FROM follow WHERE sourceUserId = :userId AND status = :status")
    abstract fun observeFollowings(userId: String, status: String): Flowable<List<EkoUserFollowStatusEntity>>

    /** The block rows from and toward [userId], again after each change. */
    fun observeAllBlockRelatedUserIds(userId: String) = observeAllFollows(userId, AmityFollowStatus.BLOCKED.apiKey)

    /** The block rows from [userId], again after each change. */
    fun observeBlockedUserIds(userId: String) = observeFollowings(userId, AmityFollowStatus.BLOCKED.apiKey)

    @Query("DELETE FROM follow")
    abstract override fun deleteAll()
}
