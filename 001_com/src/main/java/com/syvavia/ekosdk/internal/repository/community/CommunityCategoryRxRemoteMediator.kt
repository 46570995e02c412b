/*
 * Fetches pages of community categories from the server, stores them locally and records each page
 * as a query token for the AmityRxRemoteMediator base class. Every load path builds query options
 * and goes through executeRequest. That method queries CategoryRemoteDataStore, persists the
 * response with CategoryQueryPersister, then builds a token holding the page number, the next and
 * previous cursors and the result ids. primaryKeys and applyPrimaryKeysToToken tie each token to
 * this sort option and deletion filter.
 */
package com.syvavia.ekosdk.internal.repository.community

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.elvivik.socialcloud.sdk.social.data.category.CategoryQueryPersister
import com.elvivik.socialcloud.sdk.social.data.category.CategoryRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.AmityRxRemoteMediator
import com.syvavia.ekosdk.internal.api.socket.request.CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions
import com.syvavia.ekosdk.internal.data.dao.AmityCommunityCategoryQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.EkoCommunityCategoryQueryToken

import io.reactivex.Maybe
import io.reactivex.Single

internal class CommunityCategoryRxRemoteMediator(private val sortOption: AmityCommunityCategorySortOption,
                                                 private val isDeleted: Boolean?,
                                                 communityCategoryQueryTokenDao: AmityCommunityCategoryQueryTokenDao
) : AmityRxRemoteMediator<CommunityCategoryEntity, EkoCommunityCategoryQueryToken, AmityCommunityCategoryQueryTokenDao>(communityCategoryQueryTokenDao) {
    /**
     * Only the limit is sent. pageNumber is recorded on the token but never sent to the server.
     */
    override fun loadPage(pageNumber: Int, pageSize: Int): Maybe<EkoCommunityCategoryQueryToken> {
        val options = CommunityCategoriesQueryOptions(
            limit = pageSize
        )
        return executeRequest(options, pageNumber)
    }

    override fun loadFirstPage(pageSize: Int): Maybe<EkoCommunityCategoryQueryToken> {
        val options = CommunityCategoriesQueryOptions(
            limit = pageSize
        )
        return executeRequest(options, 1)
    }

    /**
     * Only the cursor is sent, so pageSize is unused here. The page number advances from the
     * stored token, so a token for page 2 yields page 3.
     */
    override fun loadNextPage(token: EkoCommunityCategoryQueryToken, pageSize: Int): Maybe<EkoCommunityCategoryQueryToken> {
        val options = CommunityCategoriesQueryOptions(
            token = token.next
        )
        return executeRequest(options, token.pageNumber + 1)
    }

    private fun executeRequest(options: CommunityCategoriesQueryOptions, pageNumber: Int): Maybe<EkoCommunityCategoryQueryToken> {
        return CategoryRemoteDataStore()
            .queryCategories(
                sortOption.apiKey,
                isDeleted,
                QueryOptionsRequestParams(
                    options.limit,
                    options.token
                )
            ).toV2().flatMap {
                // The response is passed on only after persisting completes, so the categories are
                // stored before their token is built.
                CategoryQueryPersister().persist(it).toV2().andThen(Single.just(it))
            }.map {
                EkoCommunityCategoryQueryToken().apply {
                    this.updatedAt = AmityCoreClient.getServerTime()
                    this.pageNumber = pageNumber
                    this.next = it.token?.next
                    this.previous = it.token?.previous
                    // The ids keep the server's result order, giving the token the order of the
                    // categories on this page.
                    this.ids = it.results.map { it.categoryId }
                }
            }
            .toMaybe()
    }

    override fun primaryKeys(): Map<String, Any> {
        // A null isDeleted is keyed as false, so null and false queries share the same tokens.
        return mapOf(
            "sortBy" to sortOption.apiKey,
            "isDeleted" to (isDeleted ?: false)
        )
    }

    override fun applyPrimaryKeysToToken(token: EkoCommunityCategoryQueryToken): EkoCommunityCategoryQueryToken {
        token.sortBy = sortOption.apiKey
        token.isDeleted = isDeleted ?: false
        return token
    }

    override fun stackFromEnd(): Boolean {
        return false
    }
}
