/*
 * Builds a Room paging source listing the members of one channel, filtered by membership type,
 * mute state and roles, and ordered by creation time. getChannelMembershipPagingSource first picks
 * the sort direction and hands the filters to ChannelMembershipKeyCreator. It then passes the SQL
 * from the inherited generateQueryStreamSQL to queryPagingData, which Room implements.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface ChannelMembershipPagingDao :
    DynamicQueryStreamPagingDao<ChannelMembershipEntity> {

    /**
     * Room watches both entities, so it invalidates the source whenever membership rows or paging
     * ids change.
     */
    @RawQuery(observedEntities = [ChannelMembershipEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, ChannelMembershipEntity>

    fun getChannelMembershipPagingSource(
        channelId: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles,
        sortOption: AmityChannelMembershipSortOption?,
        isDeleted: Boolean?,
    ): PagingSource<Int, ChannelMembershipEntity> {
        // A null sort option is treated like FIRST_CREATED, so both give ascending createdAt
        // order, while any other option gives descending order.
        val order = if (sortOption == null || sortOption == AmityChannelMembershipSortOption.FIRST_CREATED) {
            AmityPagingDao.Order.ASC
        } else {
            AmityPagingDao.Order.DESC
        }
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "channel_membership",
                primaryKeyColumnName = "userId",
                additionalPrimaryKeys = mapOf("channelId" to channelId),
                dynamicQueryStreamKeyCreator = ChannelMembershipKeyCreator(
                    channelId,
                    roles,
                    memberships,
                    isMuted,
                    sortOption,
                    isDeleted
                ),
                nonce = AmityNonce.CHANNEL_MEMBERSHIP,
                order = order,
                sortColumn = "createdAt",
            )
        )
    }
}
