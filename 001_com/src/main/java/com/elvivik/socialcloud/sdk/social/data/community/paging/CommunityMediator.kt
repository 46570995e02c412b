/*
 * Pages the community list from the server for one set of query parameters. Each page request goes
 * through CommunityRemoteDataStore, and CommunityQueryPersister stores each response. Each
 * response is also turned into a query token holding the next and previous page tokens and the
 * community ids in page order. The key creator built from the same five parameters ties stored
 * tokens to this query. CommunityPagingDao uses the same nonce and key to read them back.
 */
package com.elvivik.socialcloud.sdk.social.data.community.paging

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRemoteDataStore
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

internal class CommunityMediator(
    private val keyword: String,
    private val categoryId: String,
    private val filter: AmityCommunityFilter,
    private val sortOption: AmityCommunitySortOption,
    private val isDeleted: Boolean?
) : DynamicQueryStreamMediator<CommunityEntity, CommunityListQueryDto, AmityCommunity>(
    nonce = AmityNonce.COMMUNITY_LIST,
    dynamicQueryStreamKeyCreator = CommunityKeyCreator(
        keyword,
        categoryId,
        filter,
        sortOption,
        isDeleted
    ),
) {

    override fun forceRefresh(): Boolean = true

    /**
     * A keyword search gets no live update stream. Without a keyword, the repository's
     * latest-community stream is used, with the same category, filter, deleted flag, key creator
     * and nonce.
     */
    override fun provideReactorPublisher(): Flowable<AmityCommunity> {
        return if (keyword.isNotBlank()) {
            Flowable.empty()
        } else {
            CommunityRepository().getLatestCommunity(
                categoryId, filter, isDeleted,
                dynamicQueryStreamKeyCreator,
                nonce
            ).toRx2()
        }
    }

    /**
     * The first page is requested by size only; later pages pass only the token and no limit.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<CommunityListQueryDto> {
        return getRequest(pageSize)
    }

    override fun getFetchByTokenRequest(token: String): Single<CommunityListQueryDto> {
        return getRequest(token = token)
    }

    override fun persistResponse(dto: CommunityListQueryDto): Completable {
        return CommunityQueryPersister().persist(dto).toRx2()
    }

    /**
     * A missing page list yields an empty id list, and a community without an id is kept as an
     * empty string rather than dropped.
     */
    override fun convertResponseToQueryToken(dto: CommunityListQueryDto): DynamicQueryStreamQueryToken {
        return DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.communities?.map { it.communityId ?: "" } ?: emptyList()
        )
    }

    private fun getRequest(
        limit: Int? = null,
        token: String? = null
    ) : Single<CommunityListQueryDto> {
        // An empty keyword or category is sent as null rather than as an empty string.
        return CommunityRemoteDataStore().queryCommunities(
            if (keyword.isEmpty()) null else keyword,
            if (categoryId.isEmpty()) null else categoryId,
            filter.value,
            sortOption.apiKey,
            isDeleted,
            QueryOptionsRequestParams(
                limit,
                token
            )
        ).toRx2()
    }
}
