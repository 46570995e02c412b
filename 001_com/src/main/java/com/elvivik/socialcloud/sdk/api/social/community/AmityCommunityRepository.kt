/*
 * Gives callers the community calls. Most methods create a new CommunityRepository,
 * CommunityMembershipRepository or use case on each call and return its Rx type directly. Writes
 * that take a community id run inside defer and validate the id through checked(), so a bad id
 * becomes an error of the returned stream at subscription instead of a throw at call time. Member,
 * search, category and creation calls return builders, moderation returns an object bound to the
 * id, and the paged community list turns each raw item into an AmityCommunity through
 * CommunityComposerUseCase.
 */
package com.elvivik.socialcloud.sdk.api.social.community

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityStorySettings
import com.elvivik.socialcloud.sdk.model.social.community.AmityJoinRequest
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategoryQuery
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMemberSearch
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipQuery
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityModeration
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityWithDisplayNameCreateByAdmin
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.elvivik.socialcloud.sdk.social.domain.community.GetLatestJoinRequestUseCase
import com.elvivik.socialcloud.sdk.social.domain.community.UpdateCommunityUseCase
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.usecase.community.GetCommunityUseCase
import com.syvavia.ekosdk.internal.usecase.community.RecommendedCommunityQueryUseCase
import com.syvavia.ekosdk.internal.usecase.community.TrendingCommunityQueryUseCase
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Community jobs. Calls that take a community id or a display name fail with
 * IllegalArgumentException when it is blank, and with an AmityException when the server refuses.
 */
class AmityCommunityRepository internal constructor() {

    /**
     * The display name is checked at once, outside any stream, so a blank name throws from
     * createCommunity itself before a builder exists.
     */
    fun createCommunity(displayName: String): AmityCommunityWithDisplayNameCreateByAdmin.Builder =
        AmityCommunityWithDisplayNameCreateByAdmin.Builder(EkoPreconditions.checkValidParameter(displayName, "displayName"))

    /**
     * Changes only the settings given; a display name, when given, must not be blank.
     */
    fun updateCommunity(
        communityId: String,
        displayName: String? = null,
        description: String? = null,
        categoryIds: List<String>? = null,
        isPublic: Boolean? = null,
        metadata: JsonObject? = null,
        avatarFileId: String? = null,
        needApprovalOnPostCreation: Boolean? = null,
        needApprovalOnCommentCreation: Boolean? = null,
        onlyAdminCanPost: Boolean? = null,
        storySettings: AmityCommunityStorySettings? = null,
        isDiscoverable: Boolean? = null,
        requiresJoinApproval: Boolean? = null,
        tags: List<String>? = null,
    ): Single<AmityCommunity> = Single.defer {
        // Only a non-null display name is checked, and it is checked before the community id, so a
        // blank name is the error reported when both are bad.
        displayName?.let { EkoPreconditions.checkValidParameter(it, "displayName") }
        UpdateCommunityUseCase().execute(
            checked(communityId), displayName, description, categoryIds, isPublic, metadata, avatarFileId, needApprovalOnPostCreation,
            needApprovalOnCommentCreation, onlyAdminCanPost, storySettings, isDiscoverable, requiresJoinApproval, tags
        )
    }

    /**
     * The community as a live object: the stored copy, then again after it is fetched and each
     * time it changes.
     */
    fun getCommunity(communityId: String): Flowable<AmityCommunity> = Flowable.defer { GetCommunityUseCase().execute(communityId) }

    /**
     * Unlike getCommunity, which passes its id on unchecked, this call checks the id inside defer.
     */
    fun deleteCommunity(communityId: String): Completable = Completable.defer { CommunityRepository().deleteCommunity(checked(communityId)) }

    /**
     * isDeleted defaults to false, and a null passed by the caller goes on unchanged. The call is
     * not deferred, so the repository is built when getCommunities runs, and each page item is
     * composed by a new CommunityComposerUseCase.
     */
    fun getCommunities(
        keyword: String = "",
        categoryId: String = "",
        filter: AmityCommunityFilter = AmityCommunityFilter.ALL,
        sortBy: AmityCommunitySortOption = AmityCommunitySortOption.LAST_CREATED,
        isDeleted: Boolean? = false,
    ): Flowable<PagingData<AmityCommunity>> =
        CommunityRepository().getCommunityPagingData(keyword, categoryId, filter, sortBy, isDeleted)
            .map { data -> data.map { CommunityComposerUseCase().execute(it) } }

    /**
     * Unlike getCommunities, these lists are not paged, and the use cases are created when the
     * method is called rather than at subscription.
     */
    fun getRecommendedCommunities(): Flowable<List<AmityCommunity>> = RecommendedCommunityQueryUseCase().execute()

    fun getTrendingCommunities(): Flowable<List<AmityCommunity>> = TrendingCommunityQueryUseCase().execute()

    /**
     * Each subscription checks the id again and makes a new repository call, so resubscribing
     * sends another join request.
     */
    fun joinCommunity(communityId: String): Completable = Completable.defer { CommunityRepository().joinCommunity(checked(communityId)) }

    fun leaveCommunity(communityId: String): Completable = Completable.defer { CommunityRepository().leaveCommunity(checked(communityId)) }

    /**
     * The current user's latest join request to each of [communityIds] that has one.
     */
    fun getLatestJoinRequest(communityIds: List<String>): Flowable<List<AmityJoinRequest>> = GetLatestJoinRequestUseCase().execute(communityIds)

    /**
     * Only the community id is checked; userId is passed on as given, blank or not.
     */
    fun approveJoinRequest(communityId: String, userId: String): Completable =
        Completable.defer { CommunityRepository().approveJoinRequest(checked(communityId), userId) }

    fun declineJoinRequest(communityId: String, userId: String): Completable =
        Completable.defer { CommunityRepository().declineJoinRequest(checked(communityId), userId) }

    /**
     * The community id is handed to the builder as given, without going through checked().
     */
    fun getMembers(communityId: String): AmityCommunityMembershipQuery.Builder = AmityCommunityMembershipQuery.Builder(communityId)

    fun searchMembers(communityId: String, keyword: String): AmityCommunityMemberSearch.Builder = AmityCommunityMemberSearch.Builder(communityId, keyword)

    /**
     * Only the community id is checked; the userIds list, even an empty one, is passed on
     * unchanged.
     */
    fun addMembers(communityId: String, userIds: List<String>): Completable =
        Completable.defer { CommunityMembershipRepository().addUsers(checked(communityId), userIds) }

    fun removeMembers(communityId: String, userIds: List<String>): Completable =
        Completable.defer { CommunityMembershipRepository().removeUsers(checked(communityId), userIds) }

    /**
     * Each call returns a new moderation object bound to the unchecked id.
     */
    fun moderation(communityId: String): AmityCommunityModeration = AmityCommunityModeration(communityId)

    fun getCategories(): AmityCommunityCategoryQuery.Builder = AmityCommunityCategoryQuery.Builder()

    /**
     * Returns the id it was given when the check passes, which lets the call sit directly in the
     * argument list of each repository call.
     */
    private fun checked(communityId: String): String = EkoPreconditions.checkValidId(communityId, "communityId")
}
