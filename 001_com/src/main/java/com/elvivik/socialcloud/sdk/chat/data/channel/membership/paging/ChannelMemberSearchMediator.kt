/*
 * Runs a paged channel-member search against the server and the local store. First-page and token
 * requests both go through one remote query call, and each response is persisted by the membership
 * persister. Each response is also turned into a query token that carries the page's next and
 * previous tokens and its user IDs. Results reach the caller from the local repository, filtered
 * by the same key creator that the token carries.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * The same parameters feed the key creator handed to the base class, so the remote request, the
 * stored token and the local query all describe one search.
 */
class ChannelMemberSearchMediator(
    private val channelId: String,
    private val keyword: String,
    private val memberships: List<AmityMembershipType>,
    private val isMuted: Boolean?,
    private val roles: AmityRoles,
    private val isDeleted: Boolean?,
    private val searchBy: List<AmitySearchUserBy>? = null,
) : DynamicQueryStreamMediator<ChannelMembershipEntity, ChannelMembershipQueryDto, AmityChannelMember>(
    AmityNonce.CHANNEL_MEMBERSHIP_SEARCH,
    ChannelMemberSearchKeyCreator(
        channelId = channelId,
        keyword = keyword,
        roles = roles,
        memberships = memberships,
        isMuted = isMuted,
        isDeleted = isDeleted,
        searchBy = searchBy
    )
) {

    override fun getFirstPageRequest(pageSize: Int): Single<ChannelMembershipQueryDto> =
        getRequest(pageSize)

    override fun getFetchByTokenRequest(token: String): Single<ChannelMembershipQueryDto> =
        getRequest(token = token)

    /**
     * Members are streamed from the local repository, not from the network response. The stream is
     * filtered with the shared key creator and tagged with this mediator's nonce.
     */
    override fun provideReactorPublisher(): Flowable<AmityChannelMember> {
        return ChannelMembershipRepository().getLatestChannel(
            channelId,
            roles,
            memberships,
            null,
            dynamicQueryStreamKeyCreator,
            nonce,
        ).toRx2()
    }

    override fun persistResponse(dto: ChannelMembershipQueryDto): Completable =
        ChannelMembershipQueryPersister().persist(dto).toRx2()

    /**
     * Keeps the next and previous page tokens together with the user IDs of this page. A null
     * member list gives an empty ID list.
     */
    override fun convertResponseToQueryToken(dto: ChannelMembershipQueryDto): DynamicQueryStreamQueryToken {
        return DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.token?.next,
            dto.token?.previous,
            dto.channelMembershipDtoList?.map { it.userId } ?: emptyList()
        )
    }

    override fun forceRefresh() = true

    /**
     * Serves both first-page calls, which set only the limit, and follow-up calls, which set only
     * the token; the other option stays null.
     */
    private fun getRequest(
        limit: Int? = null,
        token: String? = null
    ): Single<ChannelMembershipQueryDto> {
        return ChannelMembershipRemoteDataStore().queryChannelMembers(
            channelId,
            keyword,
            roles.get(), generateMembershipParams(memberships, isMuted),
            searchBy = searchBy?.map { it.apiKey },
            isDeleted = isDeleted,
            options = QueryOptionsRequestParams(limit, token)
        ).toRx2()
    }


    /**
     * Appends the MUTED key whenever isMuted is set, whether true or false. For example, [MEMBER]
     * with isMuted = false sends the MEMBER and MUTED keys. The value of isMuted itself is not
     * sent here.
     */
    private fun generateMembershipParams(
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?
    ): List<String> {
        val list = memberships.map { it.apiKey }.toMutableList()
        list += if (isMuted != null) listOf(AmityChannelMembership.MUTED.apiKey) else emptyList()

        return list
    }
}
