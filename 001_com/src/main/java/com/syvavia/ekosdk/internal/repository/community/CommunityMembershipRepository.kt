/*
 * Manages community membership: it tells whether the current user belongs to a community, builds
 * paged streams of members from the local database, and sends membership, role and ban changes
 * over the socket. Search uses the Paging 3 Pager with a remote mediator and maps each page on a
 * background executor. The collection method uses PagedList with a boundary callback and page size
 * 15. The write methods share one shape: build a request, send it through EkoSocket with a
 * CommunityListQueryConverter, and keep only success or failure.
 */
package com.syvavia.ekosdk.internal.repository.community

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import androidx.paging.rxjava2.flowable
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.CommunityListQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.CommunityAddRolesRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityAddUsersRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityBanUsersRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityRemoveRolesRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityRemoveUsersRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityUnBanUsersRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoCommunityMembershipBoundaryCallback
import com.syvavia.ekosdk.internal.repository.community.helper.CommunityMembershipRepositoryHelper
import io.reactivex.Completable
import io.reactivex.Flowable
import java.util.concurrent.Executors

internal class CommunityMembershipRepository : EkoObjectRepository() {

    private companion object {
        /**
         * The companion object shares this executor with every instance, so page mapping for all
         * search streams runs on one background thread, one item at a time.
         */
        private val pagingMapExecutor = Executors.newSingleThreadExecutor()
    }

    private fun getDefaultPageSize(): Int {
        return 15
    }

    /**
     * Reads the current user's stored membership synchronously. The result is true only for MEMBER
     * or BANNED, so a banned user still counts as joined; a missing row or any other membership
     * value gives false.
     */
    fun isJoined(communityId: String): Boolean {
        val communityMembershipDao = UserDatabase.get().communityMembershipDao()
        val community = communityMembershipDao.getByCommunityIdAndUserIdNow(communityId, AmityCoreClient.userId)

        return if (community != null)
            community.communityMembership == AmityMembershipType.MEMBER.apiKey
                    || community.communityMembership == AmityMembershipType.BANNED.apiKey
        else false
    }

    @ExperimentalPagingApi
    fun searchCommunityMembershipPagingData(communityId: String, roles: AmityRoles,
                                            communityMembership: List<AmityCommunityMembership>?,
                                            keyword: String)
            : Flowable<PagingData<AmityCommunityMember>> {
        // Page size 15 matches getDefaultPageSize. Placeholders are off, so items that are not yet
        // loaded are not shown as nulls.
        val config = PagingConfig(
                pageSize = 15,
                enablePlaceholders = false
        )

        val dao = UserDatabase.get().queryTokenDao()
        // A null initial key starts at the first page. The mediator gets the same search arguments
        // plus the query token DAO, and the lambda builds a new local paging source each time the
        // pager asks for one.
        val pager = Pager(config, null, SearchMembershipRxRemoteMediator(communityId, roles, communityMembership, keyword, dao)) {
            val communityMembershipDao = UserDatabase.get().communityMembersPagingDao()
            communityMembershipDao.searchCommunityMembership(communityId, roles, communityMembership, keyword)
        }

        // Each page is mapped in two steps on the shared executor: user data is first attached to
        // the entity, then the filled entity becomes an AmityCommunityMember.
        return pager.flowable
                .map { pagingData ->
                    pagingData.map(pagingMapExecutor) {
                        communityMembershipEntity ->
                        CommunityMembershipRepositoryHelper.attachDataToCommunityMembership(communityMembershipEntity)
                    }.map(pagingMapExecutor) {
                        communityMembershipEntity ->
                        CommunityMembershipRepositoryHelper.mapToEkoCommunityMembership(communityMembershipEntity)
                    }
                }
    }

    /**
     * Unlike search, roles here are plain strings and the filter's memberships select the rows.
     * sortBy goes to the DAO as the option itself and to the callback as its apiKey.
     */
    fun getCommunityMembershipCollection(
            communityId: String,
            roles: List<String>?,
            filter: AmityCommunityMembershipFilter,
            sortBy: AmityCommunityMembershipSortOption):
            Flowable<PagedList<AmityCommunityMember>> {
        val localEntities = UserDatabase.get().communityMembershipDao()
                .getMembers(communityId, roles, filter.memberships , sortBy)

        val boundaryCallback = EkoCommunityMembershipBoundaryCallback(
            communityId,
            filter.memberships,
            roles,
            sortBy.apiKey,
            getDefaultPageSize()
        )
        // The helper's factory mapper converts the entities before the base repository ties the
        // paged list to the boundary callback.
        return createRxCollectionWithBoundaryCallback(localEntities.map(CommunityMembershipRepositoryHelper.factoryMapper), boundaryCallback)
    }

    fun addUsers(communityId: String, userIds: List<String>): Completable {
        val addUsersRequest = CommunityAddUsersRequest(communityId, userIds)
        // ignoreElement drops the converted reply, so callers only learn whether the add succeeded
        // or failed. Each write method below follows the same pattern.
        return EkoSocket.call(Call.create(addUsersRequest, CommunityListQueryConverter()))
                .ignoreElement()
    }

    fun removeUsers(communityId: String, userIds: List<String>): Completable {
        val removeUsersRequest = CommunityRemoveUsersRequest(communityId, userIds)
        return EkoSocket.call(Call.create(removeUsersRequest, CommunityListQueryConverter()))
                .ignoreElement()
    }

    /**
     * Roles and user IDs travel together in one request.
     */
    fun addRoles(communityId: String, roles: List<String>, userIds: List<String>): Completable {
        val addRolesRequest = CommunityAddRolesRequest(communityId, roles, userIds)
        return EkoSocket.call(Call.create(addRolesRequest, CommunityListQueryConverter()))
                .ignoreElement()
    }

    fun removeRoles(communityId: String, roles: List<String>, userIds: List<String>): Completable {
        val removeRolesRequest = CommunityRemoveRolesRequest(communityId, roles, userIds)
        return EkoSocket.call(Call.create(removeRolesRequest, CommunityListQueryConverter()))
                .ignoreElement()
    }

    /**
     * Every entry of users goes into one request, so the whole list is handled in a single socket
     * call.
     */
    fun banUsers(communityId: String, users: List<String>): Completable {
        val banUsersRequest = CommunityBanUsersRequest(communityId, users)
        return EkoSocket.call(Call.create(banUsersRequest, CommunityListQueryConverter()))
                .ignoreElement()
    }

    fun unbanUsers(communityId: String, users: List<String>): Completable {
        val unbanUsersRequest = CommunityUnBanUsersRequest(communityId, users)
        return EkoSocket.call(Call.create(unbanUsersRequest, CommunityListQueryConverter()))
                .ignoreElement()
    }
}
