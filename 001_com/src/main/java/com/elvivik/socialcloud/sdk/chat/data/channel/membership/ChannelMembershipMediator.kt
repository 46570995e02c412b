package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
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
  private val keyword: String?,
  private val filter: AmityChannelMembershipFilter,
  private val roles: AmityRoles,
  private val sortOption: AmityChannelMembershipSortOption?,
) : DynamicQueryStreamMediator<ChannelMembershipEntity, ChannelMembershipQueryDto, AmityChannelMember>(
  103,
  ChannelMembershipKeyCreator(
    channelId,
    keyword,
    roles,
    filter,
    sortOption,
  )
) {

  override fun forceRefresh(): Boolean {
    return true
  }

  override fun provideReactorPublisher(): Flowable<AmityChannelMember> {
    return ChannelMembershipRepository()
      .getLatestChannel(channelId, keyword, filter, roles, dynamicQueryStreamKeyCreator, nonce)
      .toV2()
  }

  /**
   * The first page sends a size and no token; later pages send only the token and no limit.
   */
  override fun getFirstPageRequest(pageSize: Int): Single<ChannelMembershipQueryDto> {
    return getRequest(pageSize, null)
  }

  override fun getFetchByTokenRequest(token: String): Single<ChannelMembershipQueryDto> {
    return getRequest(null, token)
  }

  override fun persistResponse(dto: ChannelMembershipQueryDto): Completable {
    return ChannelMembershipQueryPersister().persist(dto).toV2()
  }

  /**
   * Page ids are the user ids of the returned members; a response without a member list records an
   * empty page.
   */
  override fun convertResponseToQueryToken(dto: ChannelMembershipQueryDto): DynamicQueryStreamQueryToken {
    return DynamicQueryStreamQueryToken(
      dynamicQueryStreamKeyCreator = dynamicQueryStreamKeyCreator,
      getNextToken = dto.token?.next,
      getPreviousToken = dto.token?.previous,
      tokenIdMap = dto.channelMembershipDtoList?.map { it.userId } ?: listOf(),
    )
  }

  /**
   * The callers above always set exactly one of limit and token.
   */
  private fun getRequest(
    limit: Int?,
    token: String?,
  ): Single<ChannelMembershipQueryDto> {
    // The MUTED filter is sent to the server as the "muted" membership
    val apiMemberShipFilter =
      (if (filter != AmityChannelMembershipFilter.MUTED) filter.memberships else null) ?: listOf("muted")
    return ChannelMembershipRemoteDataStore()
      .queryChannelMembers(
        channelId = channelId,
        keyword = keyword,
        roles = roles.get(),
        membershipFilter = apiMemberShipFilter,
        sortOption = sortOption?.apiKey,
        queryOptionParams = QueryOptionsRequestParams(limit, token),
      ).toV2()
  }
}
