package com.elvivik.socialcloud.sdk.core.data.follow

import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.api.dto.EkoFollowingIdsDto
import io.reactivex.rxjava3.core.Single

class FollowRemoteDataStore {

    private fun <T : Any> call(request: (FollowApi) -> Single<T>): Single<T> =
        AmityHttpClient.get(FollowApi::class).flatMap(request)

    fun getMyFollowInfo() = call { it.getMyFollowInfo() }

    fun getUserFollowInfo(userId: String) = call { it.getUserFollowInfo(userId) }

    fun requestFollow(userId: String) = call { it.requestFollow(userId) }

    fun unfollow(userId: String) = call { it.unfollow(userId) }

    fun acceptFollow(userId: String) = call { it.acceptFollow(userId) }

    /** Declines [userId]'s follow request, or removes [userId] as a follower. */
    fun declineFollow(userId: String) = call { it.declineFollow(userId) }

    fun getFollowings(userId: String, status: String?, limit: Int?, token: String?): Single<EkoFollowQueryDto> =
        call { it.getFollowings(userId, status, limit, token) }

    fun getFollowers(userId: String, status: String?, limit: Int?, token: String?): Single<EkoFollowQueryDto> =
        call { it.getFollowers(userId, status, limit, token) }

    fun blockUser(userId: String) = call { it.blockUser(userId) }

    fun unblockUser(userId: String) = call { it.unblockUser(userId) }

    /** The users the current user blocks. */
    fun getBlockedUsers(limit: Int?, token: String?): Single<EkoFollowQueryDto> = call { it.getBlockedUsers(limit, token) }

    /** The users that block the current user. */
    fun getBlockingUsers(limit: Int?, token: String?): Single<EkoFollowQueryDto> = call { it.getBlockingUsers(limit, token) }

    /** Which of [userIds] follow the current user, or asked to. */
    fun getMyFollowerIds(userIds: List<String>): Single<EkoFollowingIdsDto> = call { it.getMyFollowerIds(userIds) }

    /** Every user the current user follows, or asked to follow. */
    fun getMyFollowingIds(): Single<EkoFollowingIdsDto> = call { it.getMyFollowingIds() }
}
