/*
 * Loads a community's member list from the server, page by page, into local storage for a
 * PagedList. The first page is requested as soon as the object is built. Each time the list
 * reaches its last item, the stored next-page token is used to fetch the following page. Every
 * response is persisted through CommunityQueryPersister and then recorded in a single token row.
 * That row is keyed by communityId, memberships, roles and sortOption, with the page number always
 * 1, and it collects the member ids of all pages fetched so far.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityMembershipQueryRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.CommunityMemberQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.CommunityMemberQueryTokenEntity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicReference

internal class EkoCommunityMembershipBoundaryCallback(
    private val communityId: String,
    private val memberships: List<String>?,
    private val roles: List<String>?,
    private val sortOption: String,
    val pageSize: Int
) : PagedList.BoundaryCallback<AmityCommunityMember>() {

    private val tokenDao: CommunityMemberQueryTokenDao = UserDatabase.get().communityMemberQueryTokenDao()

    private val requestedToken = AtomicReference<String?>(null)

    init {
        // The first page is requested at construction, without waiting for the paged list to ask
        // for one.
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        val request = CommunityMembershipQueryRequest(
            communityId,
            memberships,
            roles,
            sortOption,
            CommunityMembershipQueryRequest.CommunityMembershipQueryOptions(pageSize)
        )
        // Runs on the io scheduler so that construction does not block; results reach the list
        // only through the database.
        call(request).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityCommunityMember) {
        // Looks up the single token row for this query. Lists are keyed by their toString form, or
        // "" when null, which matches how saveToken stores them.
        tokenDao.getQueryTokenByPageNumber(
            mapOf(
                "communityId" to communityId,
                "memberships" to (memberships?.toString() ?: ""),
                "roles" to (roles?.toString() ?: ""),
                "sortOption" to sortOption
            ), 1
        )
            .filter { it.next?.isNotEmpty() == true }
            .flatMapCompletable {
                // The filter above guarantees a non-empty token here; when next is null or empty,
                // nothing more is fetched.
                val next = it.next!!
                if (requestedToken.getAndSet(next) == next) {
                    return@flatMapCompletable Completable.complete()
                }
                call(
                    CommunityMembershipQueryRequest(
                        communityId,
                        memberships,
                        roles,
                        sortOption,
                        CommunityMembershipQueryRequest.CommunityMembershipQueryOptions(token = next)
                    )
                ).doOnError { requestedToken.compareAndSet(next, null) }
            }
            .subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /**
     * Only the limit and the token are taken from the request; the filters always come from this
     * object's fields.
     */
    private fun call(request: CommunityMembershipQueryRequest): Completable {
        return CommunityMembershipRemoteDataStore()
            .queryCommunityUsers(
                communityId,
                memberships,
                roles,
                null,
                sortOption,
                QueryOptionsRequestParams(
                    request.options?.limit,
                    request.options?.token
                )
            )
            .toV2()
            .flatMap {
                // The members are persisted before the token is saved, and andThen passes the same
                // dto on to saveToken.
                CommunityQueryPersister()
                    .persist(it)
                    .toV2()
                    .andThen(Single.just(it))
            }
            .doOnSuccess { saveToken(it) }
            .ignoreElement()
    }

    private fun saveToken(dto: CommunityListQueryDto) {
        CommunityMemberQueryTokenEntity().apply {
            this.communityId = this@EkoCommunityMembershipBoundaryCallback.communityId
            this.memberships = this@EkoCommunityMembershipBoundaryCallback.memberships?.toString() ?: ""
            this.roles = this@EkoCommunityMembershipBoundaryCallback.roles?.toString() ?: ""
            this.sortOption = this@EkoCommunityMembershipBoundaryCallback.sortOption
            // Every page is written as page 1, so each query has only one token row, which is
            // overwritten on each save.
            this.pageNumber = 1
            this.next = dto.paging?.next
            this.previous = dto.paging?.previous
            this.ids = dto.communityUsers?.map { it.id } ?: emptyList()
            this.updatedAt = AmityCoreClient.getServerTime()
        }.run {
            // no previous page means this is the first page, so the token is stored as is
            if (dto.paging?.previous == null) {
                tokenDao.insertToken(this)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            } else {
                // A later page is merged into the existing row rather than inserted on its own.
                updateQueryToken(this)
            }
        }
    }

    private fun updateQueryToken(token: CommunityMemberQueryTokenEntity) {
        tokenDao.getQueryTokenByPageNumber(
            mapOf(
                "communityId" to communityId,
                "memberships" to (memberships?.toString() ?: ""),
                "roles" to (roles?.toString() ?: ""),
                "sortOption" to sortOption
            ), 1
        )
            .flatMapCompletable {
                // The ids already stored are placed ahead of the new page's ids, so [a,b] followed
                // by [c,d] gives [a,b,c,d]. The next and previous tokens are replaced by the
                // newest page's values.
                token.ids.addAll(0, it.ids)
                tokenDao.insertToken(token)
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }
}
