/*
 * Builds a Room paging source of the members of one channel that match a keyword search.
 * getChannelMembershipPagingSource wraps its search arguments in a ChannelMemberSearchKeyCreator.
 * It then passes the SQL from the inherited generateQueryStreamSQL to queryPagingData, which Room
 * implements.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface ChannelMemberSearchPagingDao :
    DynamicQueryStreamPagingDao<ChannelMembershipEntity> {

    /**
     * Room watches both the membership entity and the paging id entity, so it invalidates the
     * returned source when either table changes and the search results reload.
     */
    @RawQuery(observedEntities = [ChannelMembershipEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, ChannelMembershipEntity>

    fun getChannelMembershipPagingSource(
        channelId: String,
        keyword: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        isDeleted: Boolean?,
        roles: AmityRoles,
        searchBy: List<AmitySearchUserBy>?,
    ): PagingSource<Int, ChannelMembershipEntity> {
        // No sort column is passed here and the order is always ascending; rows are keyed by
        // userId together with the channelId column.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "channel_membership",
                primaryKeyColumnName = "userId",
                additionalPrimaryKeys = mapOf("channelId" to channelId),
                dynamicQueryStreamKeyCreator = ChannelMemberSearchKeyCreator(
                    channelId,
                    keyword,
                    roles,
                    memberships,
                    isMuted,
                    isDeleted,
                    searchBy,
                ),
                nonce = AmityNonce.CHANNEL_MEMBERSHIP_SEARCH,
                order = AmityPagingDao.Order.ASC,
            )
        )
    }
}
