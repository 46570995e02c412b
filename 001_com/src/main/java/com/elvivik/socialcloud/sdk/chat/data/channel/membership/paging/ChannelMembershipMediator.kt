/*
 * Pages a channel's member list from the server into local storage while streaming the members
 * back from the repository. One key creator, built from the same filters, is handed to the base
 * mediator and reused both for the repository stream and for every query token, so the fetched
 * pages and the local query line up. Requests come as a first page sized by pageSize, then by
 * token; responses are persisted and turned into a query token holding the next and previous
 * cursors and the page's user ids.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Nonce 103 must match the one ChannelMembershipPagingDao passes, so the paged SQL reads the rows
 * this mediator persists.
 */
internal class ChannelMembershipMediator(
  private val channelId: String,
  private val memberships: List<AmityMembershipType>,
  private val isMuted: Boolean?,
  private val roles: AmityRoles,
  private val sortOption: AmityChannelMembershipSortOption?,
  private val isDeleted: Boolean?,
) : DynamicQueryStreamMediator<ChannelMembershipEntity, ChannelMembershipQueryDto, AmityChannelMember>(
  AmityNonce.CHANNEL_MEMBERSHIP,
  ChannelMembershipKeyCreator(channelId, roles, memberships, isMuted, sortOption, isDeleted)
) {

  /**
   * Returns true with no condition on the filters; what that switches on is left to the base
   * mediator.
   */
  override fun forceRefresh(): Boolean {
    return true
  }

  override fun provideReactorPublisher(): Flowable<AmityChannelMember> {
    // Passes the same key creator and nonce the base class holds, tying this stream to the stored
    // pages of this query.
    return ChannelMembershipRepository()
      .getLatestChannel(channelId, roles, memberships, isMuted, dynamicQueryStreamKeyCreator, nonce)
      .toRx2()
  }

  /**
   * The first page sends a size and no token; later pages send only the token and no limit.
   */
  override fun getFirstPageRequest(pageSize: Int): Single<ChannelMembershipQueryDto> {
    return getRequest(pageSize, null)
  }

  override fun getFetchByTokenRequest(token: String): Single<ChannelMembershipQueryDto> {
    // A token request sends a null limit, so the page size comes only from the first request.
    return getRequest(null, token)
  }

  override fun persistResponse(dto: ChannelMembershipQueryDto): Completable {
    // A new persister is made for each response.
    return ChannelMembershipQueryPersister().persist(dto).toRx2()
  }

  /**
   * Page ids are the user ids of the returned members; a response without a member list records an
   * empty page.
   */
  override fun convertResponseToQueryToken(dto: ChannelMembershipQueryDto): DynamicQueryStreamQueryToken {
    // A null token object yields null next and previous cursors.
    return DynamicQueryStreamQueryToken(
      dynamicQueryStreamKeyCreator,
      dto.token?.next,
      dto.token?.previous,
      dto.channelMembershipDtoList?.map { it.userId } ?: listOf(),
    )
  }

  /**
   * Muted members are asked for as the "muted" membership.
   */
  private fun getRequest(
    limit: Int?,
    token: String?,
  ): Single<ChannelMembershipQueryDto> {
    // For example, memberships [MEMBER] with isMuted true sends MEMBER's apiKey and then MUTED's.
    // An empty list with isMuted false sends no memberships at all, which leaves the selection to
    // the server's default; the key creator's local filter mirrors that default as MEMBER and
    // BANNED.
    val apiMemberships = memberships.map { it.apiKey } +
        (if (isMuted == true) listOf(AmityChannelMembership.MUTED.apiKey) else emptyList())
    // Only one of limit and token is non-null here, since each of the two callers above passes
    // null for the other.
    return ChannelMembershipRemoteDataStore()
      .queryChannelMembers(
        channelId = channelId,
        roles = roles.get(),
        memberships = apiMemberships,
        sortBy = sortOption?.apiKey,
        isDeleted = isDeleted,
        options = QueryOptionsRequestParams(limit, token),
      ).toRx2()
  }
}
