/*
 * Acts as the remote side of a member list pager. It builds each request through
 * CommunityMembershipRemoteDataStore, stores the answer with CommunityQueryPersister, and turns
 * the answer into a query token. The token records the paging tokens and the user ids of this
 * community's members on that page. Its key creator and NONCE identify the query, and
 * CommunityMembershipPagingDao uses the same NONCE to read the stored pages. RxJava 3 results are
 * converted with toRx2 to fit DynamicQueryStreamMediator.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Fetches the pages of a member list or search. A plain list also takes in members stored later
 * (added, or whose membership changed) ahead of its pages.
 */
internal class CommunityMembershipMediator(
    private val communityId: String,
    private val memberships: List<String>,
    private val roles: List<String>,
    private val keyword: String?,
    private val sortBy: String?,
) : DynamicQueryStreamMediator<CommunityMembershipEntity, CommunityListQueryDto, AmityCommunityMember>(
    NONCE,
    CommunityMembershipKeyCreator(communityId, memberships, roles, keyword, sortBy)
) {
    companion object {
        /**
         * CommunityMembershipPagingDao builds its query with this same value.
         */
        const val NONCE = 152
    }

    /**
     * The key creator's filter narrows stored rows only by membership. So with a role or a
     * non-blank keyword the stream is empty; otherwise newly stored members come from the
     * repository's getLatestMembership.
     */
    override fun provideReactorPublisher(): Flowable<AmityCommunityMember> =
        if (roles.isNotEmpty() || !keyword.isNullOrBlank()) Flowable.empty()
        else CommunityMembershipRepository().getLatestMembership(communityId, memberships, dynamicQueryStreamKeyCreator, nonce).toRx2()

    /**
     * The first page sends only the page size. A token request carries no limit.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<CommunityListQueryDto> = request(QueryOptionsRequestParams(limit = pageSize))

    override fun getFetchByTokenRequest(token: String): Single<CommunityListQueryDto> = request(QueryOptionsRequestParams(token = token))

    override fun persistResponse(dto: CommunityListQueryDto): Completable = CommunityQueryPersister().persist(dto).toRx2()

    /**
     * Records only members of this communityId, in the server's order, so members of other
     * communities in the same answer stay out of the page. A missing paging field gives null next
     * and previous tokens.
     */
    override fun convertResponseToQueryToken(dto: CommunityListQueryDto): DynamicQueryStreamQueryToken = DynamicQueryStreamQueryToken(
        dynamicQueryStreamKeyCreator,
        dto.paging?.next,
        dto.paging?.previous,
        dto.communityUsers.orEmpty().filter { it.communityId == communityId }.map { it.userId }
    )

    private fun request(options: QueryOptionsRequestParams): Single<CommunityListQueryDto> =
        CommunityMembershipRemoteDataStore().queryCommunityUsers(communityId, memberships, roles, keyword, sortBy, options).toRx2()
}
