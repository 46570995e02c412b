/*
 * Fills the local store with the members of one channel, page by page, for a given membership,
 * mute, role and sort query. Construction clears the channel's cached members and then fetches the
 * first page. Each response is persisted, and its next-page token is saved under a key built from
 * the query, with page number -1. When the list reaches its last item, that token is read back
 * with the same key and, if it has a next value, the following page is fetched. The key built in
 * onItemAtEndLoaded and the fields set in call must match, or saved tokens will not be found.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList.BoundaryCallback
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRemoteDataStore
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.EkoChannelMembershipQueryTokenDao
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class EkoChannelMembershipBoundaryCallback(
    private val channelId: String,
    private val memberships: List<AmityMembershipType>,
    private val isMuted: Boolean?,
    private val roles: AmityRoles,
    private val sortOption: AmityChannelMembershipSortOption,
    private val pageSize: Int
) : BoundaryCallback<AmityChannelMember>() {

    private val tokenDao: EkoChannelMembershipQueryTokenDao =
        UserDatabase.get().channelMembershipQueryTokenDao()


    /**
     * This block comes after tokenDao, so the first call can already save its token.
     */
    init {
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        // The deletion is chained before the first fetch, so members cached by earlier queries on
        // this channel are cleared before the new page is written.
        Completable.fromAction { deleteMembershipByChannelId() }
            .andThen(call(QueryOptionsRequestParams(pageSize, null)))
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    private fun deleteMembershipByChannelId() {
        UserDatabase.get().channelMembershipDao().deleteAllFromChannel(channelId)
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityChannelMember) {
        // Page number -1 is the only value call writes, so this reads the latest token saved for
        // the query. A missing or empty next means the last page was reached, and nothing is
        // fetched.
        tokenDao.getQueryTokenByPageNumber(
            mapOf(
                "channelId" to channelId,
                "roles" to roles,
                "filter" to getFilter(memberships, isMuted),
                "sortBy" to sortOption.apiKey
            ),-1
        )
            .filter { token -> !token.next.isNullOrEmpty() }
            .flatMapCompletable { token -> call(QueryOptionsRequestParams(null, token.next)) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * Roles are sent as null when empty. The muted key is appended only when isMuted is true.
     * For example, memberships [MEMBER] with isMuted = false sends only the member key.
     */
    private fun call(options: QueryOptionsRequestParams) = ChannelMembershipRemoteDataStore()
        .queryChannelMembers(
            channelId = channelId,
            roles = roles.takeIf { it.isNotEmpty() },
            memberships = memberships.map { it.apiKey }.plus(
                if (isMuted == true)
                    listOf(AmityChannelMembership.MUTED.apiKey)
                else emptyList()
            ),
            sortBy = sortOption.apiKey,
            options = options
        )
        .toV2()
        .flatMap { dto: ChannelMembershipQueryDto ->
            ChannelMembershipQueryPersister().persist(dto).toV2().andThen(Single.just(dto))
        }
        .doOnSuccess { dto ->
            val token = dto.token
            // A response without a token saves nothing, so no further pages load for this query.
            if (token != null) {
                token.channelId = channelId
                token.roles = roles
                token.filter = getFilter(memberships, isMuted)
                token.sortBy= sortOption.apiKey
                token.pageNumber=-1
                tokenDao.insertToken(token)
            }
        }
        .ignoreElement()

    /**
     * Reduces the query to a single filter value used in the token key. With isMuted null,
     * [MEMBER, BANNED] or an empty list gives ALL, and [BANNED] gives BANNED. isMuted true gives
     * MUTED and false gives ALL, whatever the memberships.
     */
    private fun getFilter(
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?
    ): AmityChannelMembershipFilter {
        return if (isMuted == null) {
            if (memberships.contains(AmityMembershipType.MEMBER)
                && memberships.contains(AmityMembershipType.BANNED)
            )
                AmityChannelMembershipFilter.ALL
            else if (memberships.contains(AmityMembershipType.MEMBER))
                AmityChannelMembershipFilter.MEMBER
            else if (memberships.contains(AmityMembershipType.BANNED))
                AmityChannelMembershipFilter.BANNED
            else
                AmityChannelMembershipFilter.ALL
        } else {
            if (isMuted) AmityChannelMembershipFilter.MUTED
            else AmityChannelMembershipFilter.ALL
        }
    }
}
