/*
 * Provides the SDK's community operations on top of the remote and local stores. Writes and single
 * fetches call CommunityRemoteDataStore and store the whole answer through
 * CommunityQueryPersister. They then read the community back from the database and map it with
 * CommunityModelMapper, so callers get the stored copy. Live reads combine the inherited observe
 * with a fetch. The community list pairs CommunityMediator with a local paging source. Join
 * requests are built from the answer itself, and only their users are read from the database.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityStorySettings
import com.elvivik.socialcloud.sdk.model.social.community.AmityJoinRequest
import com.elvivik.socialcloud.sdk.social.data.community.paging.CommunityMediator
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityCreateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityUpdateRequest
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The four overrides supply the fetch, cache read, mapper and cache stream. The methods below use
 * fetchAndSave, queryFromCache and mapper directly.
 */
internal class CommunityRepository : AmityObjectRepository<CommunityEntity, AmityCommunity>() {

    /**
     * Stores the whole answer, including the files, users, categories and memberships that come
     * with the community.
     */
    override fun fetchAndSave(objectId: String): Completable =
        CommunityRemoteDataStore().getCommunity(objectId).flatMapCompletable { CommunityQueryPersister().persist(it) }

    override fun queryFromCache(objectId: String): CommunityEntity? = CommunityLocalDataStore().getCommunityById(objectId)

    override fun mapper(): ModelMapper<CommunityEntity, AmityCommunity> = CommunityModelMapper()

    override fun observeFromCache(objectId: String): Flowable<CommunityEntity> = CommunityLocalDataStore().observeCommunity(objectId)

    /**
     * Only allowComment is taken from storySettings, and a null storySettings sends null. The
     * community returned is the one read from the database after the answer is stored.
     */
    fun createCommunity(
        displayName: String,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        userIds: List<String>?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        needApprovalOnCommentCreation: Boolean?,
        onlyAdminCanPost: Boolean?,
        storySettings: AmityCommunityStorySettings?,
        isDiscoverable: Boolean?,
        requiresJoinApproval: Boolean?,
        tags: List<String>?,
    ): Single<AmityCommunity> = CommunityRemoteDataStore().createCommunity(
        CommunityCreateRequest(
            displayName, description, categoryIds, isPublic, metadata, userIds, avatarFileId, needApprovalOnPostCreation,
            needApprovalOnCommentCreation, onlyAdminCanPost, storySettings?.allowComment, isDiscoverable, requiresJoinApproval, tags
        )
    ).flatMap { persistAndReturn(it) }

    /**
     * CommunityUpdateRequest takes isPublic before categoryIds, the other way round from
     * CommunityCreateRequest, so the arguments are ordered differently here than in
     * createCommunity.
     */
    fun updateCommunity(
        communityId: String,
        displayName: String?,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        needApprovalOnCommentCreation: Boolean?,
        onlyAdminCanPost: Boolean?,
        storySettings: AmityCommunityStorySettings?,
        isDiscoverable: Boolean?,
        requiresJoinApproval: Boolean?,
        tags: List<String>?,
    ): Single<AmityCommunity> = CommunityRemoteDataStore().updateCommunity(
        CommunityUpdateRequest(
            communityId, displayName, description, isPublic, categoryIds, metadata, avatarFileId, needApprovalOnPostCreation,
            needApprovalOnCommentCreation, onlyAdminCanPost, storySettings?.allowComment, isDiscoverable, requiresJoinApproval, tags
        )
    ).flatMap { persistAndReturn(it) }

    /**
     * The stored community as a live object: first as stored, then again after it is fetched and
     * each time it changes. A community the server does not know fails the stream.
     */
    fun getCommunity(communityId: String): Flowable<AmityCommunity> =
        observe(communityId).mergeWith(fetchAndSave(communityId).subscribeOn(Schedulers.io()))

    /**
     * The community is kept, marked deleted.
     */
    fun deleteCommunity(communityId: String): Completable =
        CommunityRemoteDataStore().deleteCommunity(communityId)
            .flatMapCompletable { CommunityQueryPersister().persist(it) }
            .andThen(Completable.fromAction { CommunityLocalDataStore().markDeleted(communityId) })

    /**
     * Join and leave return no model. The change reaches callers only through the rows that
     * persist writes, such as a live community from getCommunity.
     */
    fun joinCommunity(communityId: String): Completable =
        CommunityRemoteDataStore().joinCommunity(communityId).flatMapCompletable { CommunityQueryPersister().persist(it) }

    fun leaveCommunity(communityId: String): Completable =
        CommunityRemoteDataStore().leaveCommunity(communityId).flatMapCompletable { CommunityQueryPersister().persist(it) }

    /**
     * Calls the private listOf below, which as a member function is chosen over the standard
     * listOf. It asks for at most LIST_LIMIT communities, stores them and emits one list, then
     * completes.
     */
    fun getRecommendedCommunities(): Flowable<List<AmityCommunity>> =
        listOf(CommunityRemoteDataStore().getRecommendedCommunities(LIST_LIMIT))

    fun getTrendingCommunities(): Flowable<List<AmityCommunity>> =
        listOf(CommunityRemoteDataStore().getTrendingCommunities(LIST_LIMIT))

    /**
     * The pager reads pages of LIST_LIMIT from the database while CommunityMediator fetches and
     * stores server pages. localSource is a lambda, so a new paging source can be built each time
     * one is needed.
     */
    fun getCommunityPagingData(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortOption: AmityCommunitySortOption,
        isDeleted: Boolean?
    ): Flowable<PagingData<AmityCommunity>> = DynamicQueryStreamPagerCreator(
        pagingConfig = PagingConfig(LIST_LIMIT),
        mediator = CommunityMediator(keyword, categoryId, filter, sortOption, isDeleted),
        localSource = { CommunityLocalDataStore().getCommunityPagingSource(keyword, categoryId, filter, sortOption, isDeleted) },
        mapper = CommunityModelMapper()
    ).create().toRx3()

    /**
     * Each entity the local query emits is mapped with a new CommunityModelMapper. See
     * CommunityLocalDataStore.getLatestCommunity for how the arguments become the query.
     */
    fun getLatestCommunity(
        categoryId: String,
        filter: AmityCommunityFilter,
        isDeleted: Boolean?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<AmityCommunity> =
        CommunityLocalDataStore().getLatestCommunity(categoryId, filter, isDeleted, dynamicQueryStreamKeyCreator, nonce)
            .map { CommunityModelMapper().map(it) }

    /**
     * The current user's latest join request to each of [communityIds] that has one.
     */
    fun getLatestJoinRequest(communityIds: List<String>): Flowable<List<AmityJoinRequest>> =
        CommunityRemoteDataStore().getMyJoinRequests(communityIds).flatMap { dto ->
            UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)).andThen(Single.fromCallable {
                // groupBy keeps the order in which each community first appears, so the result has
                // one entry per community that has any request. A community id with no request
                // gets no entry.
                dto.joinRequests.groupBy { it.communityId }.values.map { requests ->
                    val latest = requests.maxByOrNull { it.createdAt?.millis ?: 0L }!!
                    // The users of the answer were saved just before, so this lookup can find
                    // them. A user that is not stored leaves the user field null.
                    AmityJoinRequest(
                        latest.joinRequestId, latest.communityId, latest.userId, latest.status, latest.createdAt, latest.updatedAt,
                        UserLocalDataStore().getUser(latest.userId)?.let { EkoUserMapper().map(it) }
                    )
                }
            })
        }.toFlowable()

    /**
     * Approve and decline differ only in the endpoint. joinRequestAction turns the answer into
     * success or a BUSINESS_ERROR.
     */
    fun approveJoinRequest(communityId: String, userId: String): Completable =
        joinRequestAction(CommunityRemoteDataStore().approveJoinRequest(communityId, userId), communityId)

    fun declineJoinRequest(communityId: String, userId: String): Completable =
        joinRequestAction(CommunityRemoteDataStore().declineJoinRequest(communityId, userId), communityId)

    /**
     * An answer that reports no success fails with a BUSINESS_ERROR; after a success the
     * community is fetched again for its member count.
     */
    private fun joinRequestAction(action: Single<com.elvivik.socialcloud.sdk.dto.community.JoinRequestActionDto>, communityId: String) =
        action.flatMapCompletable {
            // fetchAndSave runs only on success, so an action reported as failed leaves the stored
            // community as it was.
            if (it.data.isSuccess) fetchAndSave(communityId)
            else Completable.error(AmityException.create("the join request was not changed", null, AmityError.BUSINESS_ERROR))
        }

    /**
     * Expects the answer to hold at least one community with an id that is then stored; otherwise
     * a !! throws and the Single fails. If saveCommunities kept a newer stored copy, that copy is
     * what is returned.
     */
    private fun persistAndReturn(dto: CommunityListQueryDto): Single<AmityCommunity> =
        CommunityQueryPersister().persist(dto)
            .andThen(Single.fromCallable { mapper().map(queryFromCache(dto.communities!!.first().communityId!!)!!) })

    /**
     * Keeps the server's order. Ids come from the answer, rows are fetched in one query and put
     * back in id order, and an id with no stored row is skipped. For example, an answer [C, A, B]
     * with B not stored gives [C, A].
     */
    private fun listOf(request: Single<CommunityListQueryDto>): Flowable<List<AmityCommunity>> =
        request.flatMap { dto ->
            CommunityQueryPersister().persist(dto).andThen(Single.fromCallable {
                val ids = dto.communities.orEmpty().mapNotNull { it.communityId }
                val stored = CommunityLocalDataStore().getCommunities(ids).associateBy { it.communityId }
                ids.mapNotNull { stored[it] }.map { CommunityModelMapper().map(it) }
            })
        }.toFlowable()

    private companion object {
        // Page size of the community pager, and the limit sent for the recommended and trending
        // lists.
        const val LIST_LIMIT = 20
    }
}
