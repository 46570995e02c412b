/*
 * Pages through a remote search of one community's members, narrowed by keyword, roles and
 * membership filters. The first page is requested by page size, and later pages by a paging token.
 * Both go through call, which stores each response before passing it on. Each response becomes a
 * CommunityMembershipSearchQueryToken holding the query, the next and previous tokens, and the
 * returned user ids. The base mediator gets the literal 102, a map of the query and the tokenDao.
 */
package com.syvavia.ekosdk.internal.repository.community

import co.amity.rxremotemediator.AmityQueryTokenDao
import co.amity.rxremotemediator.PageKeyedRxRemoteMediator

import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.api.dto.CommunityListDto
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityMembershipQueryRequest
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.data.model.CommunityMembershipSearchQueryToken
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

import io.reactivex.Single

/**
 * The query map replaces a null filters with an empty list and a null keyword with an empty
 * string, so the map never holds null values.
 */
internal class SearchMembershipRxRemoteMediator(private val communityId: String,
                                                private val roles: AmityRoles,
                                                private val filters: List<AmityCommunityMembership>?,
                                                private val keyword: String?,
                                                tokenDao: AmityQueryTokenDao
) : PageKeyedRxRemoteMediator<CommunityMembershipEntity, CommunityMembershipSearchQueryToken>(
        AmityNonce.COMMUNITY_MEMBERSHIP,
        mapOf("communityId" to communityId,
                "roles" to roles,
                "memberships" to (filters ?: emptyList<AmityCommunityMembership>()),
                "search" to (keyword ?: "")),
        tokenDao) {

    override fun fetchByToken(token: String): Single<CommunityMembershipSearchQueryToken> {
        return fetchDataByToken(token)
                .flatMap {
                    // The previous token is kept here, unlike on the first page, so paging can run
                    // in both directions from a token-fetched page.
                    val searchQueryToken = CommunityMembershipSearchQueryToken(
                            communityId,
                            roles,
                            filters,
                            keyword,
                            it.paging?.next,
                            it.paging?.previous,
                           it.communityUsers?.map { user -> return@map user.userId ?: "" } ?: listOf())
                    return@flatMap Single.just(searchQueryToken)
                }
    }

    /**
     * Only the page size is sent; the page has no token yet.
     */
    override fun fetchFirstPage(pageSize: Int): Single<CommunityMembershipSearchQueryToken> {
        val options = CommunityMembershipQueryRequest.CommunityMembershipQueryOptions(
                pageSize
        )
        val request = CommunityMembershipQueryRequest(communityId,
                filters?.map { it.value },
                roles.takeIf { it.isNotEmpty() },
                null,
                options,
                keyword)
        return call(request)
                .flatMap {
                    val searchQueryToken = CommunityMembershipSearchQueryToken(
                            communityId,
                            roles,
                            filters,
                            keyword,
                            it.paging?.next,
                            null,
                            it.communityUsers?.map { user -> return@map user.userId ?: "" } ?: listOf())
                    return@flatMap Single.just(searchQueryToken)
                }

    }

    private fun fetchDataByToken(token: String): Single<CommunityListQueryDto> {
        // Only the token is set; no limit is sent with it.
        val options = CommunityMembershipQueryRequest.CommunityMembershipQueryOptions(
                token = token
        )
        val request = CommunityMembershipQueryRequest(communityId, filters?.map { it.value }, roles.takeIf { it.isNotEmpty() }, null, options, keyword)
        return call(request)
    }

    // Searches remotely, persists the result, then emits the same result
    private fun call(request: CommunityMembershipQueryRequest): Single<CommunityListQueryDto> {
        // Of the request, only the options' limit and token are used; the community, keyword,
        // filters and roles are read again from this mediator's fields. The persist step completes
        // before the same DTO is passed on, so a failed persist fails the whole page.
        return CommunityMembershipRemoteDataStore().searchCommunityUsers(communityId,
                keyword,
                filters?.map { it.value },
                roles.takeIf { it.isNotEmpty() },
                QueryOptionsRequestParams(limit = request.options?.limit, token = request.options?.token))
                .toV2()
                .flatMap { CommunityQueryPersister().persist(it as CommunityListDto).toV2().andThen(Single.just(it)) }
    }
}
