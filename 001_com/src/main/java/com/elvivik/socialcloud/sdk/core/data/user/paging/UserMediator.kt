/*
 * Pages through the remote user list for one keyword, match type, sort option and set of search
 * fields. The first page is requested by page size and later pages by server token. Each response
 * is persisted through UserQueryPersister and becomes a query token holding the next and previous
 * tokens and the matched user IDs, keyed by a UserKeyCreator built from the same parameters.
 */
package com.elvivik.socialcloud.sdk.core.data.user.paging

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.core.data.user.UserQueryPersister
import com.elvivik.socialcloud.sdk.core.data.user.UserRemoteDataStore
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

class UserMediator(
    private val keyword: String?,
    private val matchType: String?,
    private val sortBy: AmityUserSortOption,
    private val searchBy: List<AmitySearchUserBy>? = null
) : DynamicQueryStreamMediator<UserEntity, EkoUserListDto, AmityUser>(
    AmityNonce.USER_LIST,
    UserKeyCreator(keyword ?: "", matchType ?: "", sortBy, searchBy)
) {
    override fun forceRefresh() = true

    /**
     * No reactor stream is supplied, so this publisher completes at once without emitting any
     * users.
     */
    override fun provideReactorPublisher(): Flowable<AmityUser> {
        return Flowable.empty()
    }

    override fun getFirstPageRequest(pageSize: Int): Single<EkoUserListDto> {
        return getRequest(limit = pageSize)
    }

    override fun getFetchByTokenRequest(token: String): Single<EkoUserListDto> {
        return getRequest(token = token)
    }

    override fun persistResponse(dto: EkoUserListDto): Completable {
        return UserQueryPersister().persist(dto).toRx2()
    }

    /**
     * matchedIds follows the order of users in the response, and a missing users list yields no
     * IDs instead of failing.
     */
    override fun convertResponseToQueryToken(dto: EkoUserListDto): DynamicQueryStreamQueryToken {
        return DynamicQueryStreamQueryToken(
            keyCreator = dynamicQueryStreamKeyCreator,
            nextToken = dto.token?.next,
            prevToken = dto.token?.previous,
            matchedIds = dto.users?.map { it.userId } ?: emptyList()
        )
    }

    /**
     * The two callers pass only one argument each: the first-page path passes limit and the token
     * path passes token, leaving the other null. Sort and search options are sent as their apiKey
     * strings.
     */
    private fun getRequest(limit: Int? = null, token: String? = null): Single<EkoUserListDto> {
        return UserRemoteDataStore()
            .getUsers(keyword, matchType, sortBy.apiKey, searchBy?.map { it.apiKey }, limit, token)
            .toRx2()
    }
}
