/*
 * Provides the member lists and member changes of a community. Lists come as a PagingData stream
 * or a PagedList. Both pair a CommunityMembershipMediator with a database paging source that reads
 * rows through that mediator's own key creator. Changes call CommunityMembershipRemoteDataStore
 * and store the answer through CommunityQueryPersister. getLatestMembership feeds the mediator's
 * stream of newly stored members.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.paging.QueryStreamPagedListCreator
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.social.domain.community.member.CommunityMemberComposerUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime

@OptIn(androidx.paging.ExperimentalPagingApi::class)
internal class CommunityMembershipRepository {

    /**
     * Page size of both the pager and the paged list.
     */
    private val pageSize = 15

    /**
     * Only LAST_CREATED reads stored rows newest first; any other sort reads them ascending by
     * createdAt. A null roles list becomes empty and the keyword is null, so the stream of new
     * members stays on.
     */
    fun getCommunityMembershipPagingData(
        communityId: String,
        roles: List<String>?,
        filter: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagingData<AmityCommunityMember>> = pagingData(
        CommunityMembershipMediator(communityId, filter.memberships, roles.orEmpty(), null, sortBy.apiKey),
        communityId,
        if (sortBy == AmityCommunityMembershipSortOption.LAST_CREATED) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC
    )

    /**
     * Each member composed with its stored user.
     */
    fun getCommunityMembershipPagedList(
        communityId: String,
        roles: List<String>?,
        filter: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagedList<AmityCommunityMember>> {
        // Built once, because both the source lambda below and the PagedList creator must use this
        // same mediator and its key creator.
        val mediator = CommunityMembershipMediator(communityId, filter.memberships, roles.orEmpty(), null, sortBy.apiKey)
        val order = if (sortBy == AmityCommunityMembershipSortOption.LAST_CREATED) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC
        // Unlike pagingData, each row is composed by CommunityMemberComposerUseCase after mapping.
        // The lambda builds a fresh DAO source each time one is asked for. The cast matches the
        // key creator the mediator is built with.
        return QueryStreamPagedListCreator(
            pageSize,
            mediator,
            { UserDatabase.get().communityMembershipPagingDao().getMembershipPagingSource(communityId, mediator.dynamicQueryStreamKeyCreator as CommunityMembershipKeyCreator, order) },
            object : ModelMapper<CommunityMembershipEntity, AmityCommunityMember>() {
                override fun map(entity: CommunityMembershipEntity) = CommunityMemberComposerUseCase().execute(MembershipModelMapper().map(entity))
            }
        ).create()
    }

    /**
     * With no membership filter only members are searched.
     */
    fun searchCommunityMembershipPagingData(
        communityId: String,
        roles: AmityRoles,
        communityMembership: List<AmityCommunityMembership>?,
        keyword: String
    ): Flowable<PagingData<AmityCommunityMember>> = pagingData(
        CommunityMembershipMediator(
            communityId,
            (communityMembership ?: listOf(AmityCommunityMembership.MEMBER)).map { it.value },
            roles.get(),
            keyword,
            null
        ),
        communityId,
        null
    )

    /**
     * Shared by the PagingData methods. A null order, as used for search, keeps the server's order
     * with no sort column.
     */
    private fun pagingData(mediator: CommunityMembershipMediator, communityId: String, order: AmityPagingDao.Order?) =
        DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(pageSize),
            mediator = mediator,
            localSource = {
                UserDatabase.get().communityMembershipPagingDao().getMembershipPagingSource(
                    communityId, mediator.dynamicQueryStreamKeyCreator as CommunityMembershipKeyCreator, order
                )
            },
            mapper = MembershipModelMapper()
        ).create().toRx3()

    /**
     * Flowable.defer makes DateTime.now() the time of each subscription. The key creator's map is
     * hashed with AmityPagingId.hash and passed with the nonce.
     */
    fun getLatestMembership(
        communityId: String,
        memberships: List<String>,
        keyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<AmityCommunityMember> = Flowable.defer {
        UserDatabase.get().communityMembershipDao()
            .getLatestMembership(communityId, memberships, AmityPagingId.hash(keyCreator.toMap()), nonce, DateTime.now())
    }.map { MembershipModelMapper().map(it) }

    /**
     * The stored membership of [userId] in [communityId]; null when none is stored.
     */
    fun getMembership(communityId: String, userId: String): CommunityMembershipEntity? =
        UserDatabase.get().communityMembershipDao().getByCommunityIdAndUserIdNow(communityId, userId)

    /**
     * Each change stores the answer it gets back, so list pages and stored memberships change only
     * after the server replies.
     */
    fun addUsers(communityId: String, userIds: List<String>): Completable =
        persist(CommunityMembershipRemoteDataStore().addUsers(communityId, userIds))

    fun removeUsers(communityId: String, userIds: List<String>): Completable =
        persist(CommunityMembershipRemoteDataStore().removeUsers(communityId, userIds))

    fun addRoles(communityId: String, roles: List<String>, userIds: List<String>): Completable =
        persist(CommunityMembershipRemoteDataStore().addRoles(communityId, roles, userIds))

    fun removeRoles(communityId: String, roles: List<String>, userIds: List<String>): Completable =
        persist(CommunityMembershipRemoteDataStore().removeRoles(communityId, roles, userIds))

    fun banUsers(communityId: String, userIds: List<String>): Completable =
        persist(CommunityMembershipRemoteDataStore().banUsers(communityId, userIds))

    fun unbanUsers(communityId: String, userIds: List<String>): Completable =
        persist(CommunityMembershipRemoteDataStore().unbanUsers(communityId, userIds))

    /**
     * The answer is stored only after it arrives. A request error fails the Completable without
     * writing anything.
     */
    private fun persist(response: Single<CommunityListQueryDto>): Completable =
        response.flatMapCompletable { CommunityQueryPersister().persist(it) }
}
