/*
 * Builds a Room paging source over one channel's membership rows. getChannelMembershipPagingSource
 * picks a sort direction and sort column from its arguments. It then passes the channel id, nonce
 * and a key creator to the inherited generateQueryStreamSQL, which returns the SQL. The abstract
 * queryPagingData method then runs that SQL.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface ChannelMembershipPagingDao : DynamicQueryStreamPagingDao<ChannelMembershipEntity> {
  /**
   * Listing both entities makes Room invalidate the returned PagingSource whenever membership rows
   * or paging id rows change, so the list reloads.
   */
  @RawQuery(
    observedEntities = [
      ChannelMembershipEntity::class,
      AmityPagingId::class,
    ]
  )
  fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, ChannelMembershipEntity>

  fun getChannelMembershipPagingSource(
    channelId: String,
    keyword: String?,
    roles: AmityRoles,
    filter: AmityChannelMembershipFilter,
    sortOption: AmityChannelMembershipSortOption?,
  ): PagingSource<Int, ChannelMembershipEntity> {
    // A null option and FIRST_CREATED both give ASC; every other option gives DESC.
    val order =
      if ((sortOption == null) || sortOption == AmityChannelMembershipSortOption.FIRST_CREATED) AmityPagingDao.Order.ASC else AmityPagingDao.Order.DESC
    // Use different sort column based on whether search is active
    val query =
      if (!keyword.isNullOrEmpty())
        // An empty keyword counts as no keyword. With a keyword, no sortColumn is passed, so
        // generateQueryStreamSQL uses its own default ordering. Without one, rows are ordered by
        // createdAt.
        generateQueryStreamSQL(
          tableName = "channel_membership",
          primaryKeyColumnName = "userId",
          additionalPrimaryKeys = mapOf(
            "channelId" to channelId,
          ),
          dynamicQueryStreamKeyCreator = ChannelMembershipKeyCreator(
            channelId,
            keyword,
            roles,
            filter,
            sortOption,
          ),
          nonce = AmityNonce.CHANNEL_MEMBERSHIP,
          order = order
        )
      else
        generateQueryStreamSQL(
          tableName = "channel_membership",
          primaryKeyColumnName = "userId",
          additionalPrimaryKeys = mapOf(
            "channelId" to channelId,
          ),
          dynamicQueryStreamKeyCreator = ChannelMembershipKeyCreator(
            channelId,
            keyword,
            roles,
            filter,
            sortOption,
          ),
          nonce = AmityNonce.CHANNEL_MEMBERSHIP,
          order = order,
          sortColumn = "createdAt"
        )
    return queryPagingData(query)
  }
}
