package com.elvivik.socialcloud.sdk.api.core.user

import androidx.paging.PagingData
import androidx.paging.filter
import androidx.paging.map
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSearchMatchType
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRepository
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.elvivik.socialcloud.sdk.model.core.follow.AmityMyFollowInfo
import com.elvivik.socialcloud.sdk.model.core.follow.AmityUserFollowInfo
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserReportType
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserReportTypeFilter
import com.syvavia.ekosdk.internal.usecase.user.FlagUserUseCase
import com.syvavia.ekosdk.internal.usecase.user.GetMyFollowInfoUseCase
import com.syvavia.ekosdk.internal.usecase.user.GetSingleUserUseCase
import com.syvavia.ekosdk.internal.usecase.user.IsUserFlaggedByMeUseCase
import com.syvavia.ekosdk.internal.usecase.user.UnFlagUserUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class AmityUserRepository internal constructor() {

    /**
     * The user as a live object: the stored copy at once, then again after it is fetched and each
     * time it changes.
     */
    fun getUser(userId: String): Flowable<AmityUser> = GetSingleUserUseCase().execute(userId)

    /**
     * The users of [userIds] that exist, in that order, again after they are fetched and each time
     * one changes.
     */
    fun getUserByIds(userIds: Set<String>): Flowable<List<AmityUser>> = UserRepository().getUsers(userIds.toList())

    /**
     * All users of the network, page by page.
     */
    @JvmOverloads
    fun getUsers(sortBy: AmityUserSortOption = AmityUserSortOption.DISPLAYNAME): Flowable<PagingData<AmityUser>> =
        UserRepository().getUserPagingData(null, null, sortBy)

    /**
     * The users whose fields of [searchBy] (display name when null) match [keyword], page by page.
     */
    @JvmOverloads
    fun searchUsers(
        keyword: String,
        sortBy: AmityUserSortOption = AmityUserSortOption.DISPLAYNAME,
        matchType: AmityUserSearchMatchType = AmityUserSearchMatchType.DEFAULT,
        searchBy: List<AmitySearchUserBy>? = null
    ): Flowable<PagingData<AmityUser>> = UserRepository().getUserPagingData(keyword, matchType, sortBy, searchBy)

    /**
     * Flags the user for the current user. A reason is given for, and only for, BEHAVIOR.
     */
    @JvmOverloads
    fun flagUser(
        userId: String,
        reportType: AmityUserReportType? = null,
        reason: AmityContentFlagReason? = null,
        comment: String? = null
    ): Completable = FlagUserUseCase().execute(userId, reportType, reason, comment)

    /**
     * Withdraws the current user's flags of [reportType] on the user, or all of them when null.
     */
    @JvmOverloads
    fun unflagUser(userId: String, reportType: AmityUserReportTypeFilter? = null): Completable =
        UnFlagUserUseCase().execute(userId, reportType)

    fun isFlaggedByMe(userId: String): Single<Boolean> =
        Single.fromCallable { IsUserFlaggedByMeUseCase().execute(userId) }.subscribeOn(Schedulers.io())

    /**
     * Follows the user, or asks to: ACCEPTED at once, or PENDING until the user accepts.
     */
    fun follow(userId: String): Single<AmityFollowStatus> = FollowRepository().requestFollow(userId)

    /** Ends the current user's follow of the user, or withdraws the request. */
    fun unfollow(userId: String): Completable = FollowRepository().unfollow(userId)

    fun acceptFollow(userId: String): Completable = FollowRepository().acceptFollow(userId)

    fun declineFollow(userId: String): Completable = FollowRepository().declineFollow(userId)

    /** Ends the user's follow of the current user. */
    fun removeFollower(userId: String): Completable = FollowRepository().removeFollower(userId)

    fun getMyFollowInfo(): Flowable<AmityMyFollowInfo> = GetMyFollowInfoUseCase().execute()

    /** The user's follow counts and the current user's follow status toward it, live. */
    fun getFollowInfo(userId: String): Flowable<AmityUserFollowInfo> = FollowRepository().getUserFollowInfo(userId)

    @JvmOverloads
    fun getFollowings(userId: String, status: AmityFollowStatusFilter = AmityFollowStatusFilter.ALL): Flowable<PagingData<AmityFollowRelationship>> =
        FollowRepository().getFollowingsPagingData(userId, status)

    @JvmOverloads
    fun getFollowers(userId: String, status: AmityFollowStatusFilter = AmityFollowStatusFilter.ALL): Flowable<PagingData<AmityFollowRelationship>> =
        FollowRepository().getFollowersPagingData(userId, status)

    @JvmOverloads
    fun getMyFollowings(status: AmityFollowStatusFilter = AmityFollowStatusFilter.ALL) =
        getFollowings(ActiveUserIdGetUseCase().execute(), status)

    @JvmOverloads
    fun getMyFollowers(status: AmityFollowStatusFilter = AmityFollowStatusFilter.ALL) =
        getFollowers(ActiveUserIdGetUseCase().execute(), status)

    /** Blocks the user: its follows with the current user end, and it cannot follow again. */
    fun blockUser(userId: String): Completable = FollowRepository().blockUser(userId)

    fun unblockUser(userId: String): Completable = FollowRepository().unblockUser(userId)

    /** The users the current user blocks, page by page (those not stored on the device left out). */
    fun getBlockedUsers(): Flowable<PagingData<AmityUser>> =
        FollowRepository().getBlockedUsersPagingData().map { page ->
            page.filter { it.targetUser != null }.map { it.targetUser!! }
        }
}
