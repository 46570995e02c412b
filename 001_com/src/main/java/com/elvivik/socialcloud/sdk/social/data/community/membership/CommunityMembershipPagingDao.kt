/*
 * Provides the database side of the member list pager: a Room raw query over community
 * memberships, built by the shared query-stream SQL generator from this query's key creator and
 * the mediator's NONCE. Rows are limited to the given communityId as an extra key next to userId.
 * With no order given, the source reads ascending with no sort column.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface CommunityMembershipPagingDao : DynamicQueryStreamPagingDao<CommunityMembershipEntity> {

    /**
     * Room cannot see the tables behind a raw query, so observedEntities names them. Listing
     * AmityPagingId as well makes the source invalidate when stored query results change, not only
     * when memberships do.
     */
    @RawQuery(observedEntities = [CommunityMembershipEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, CommunityMembershipEntity>

    /**
     * The members of [communityId] the query of [keyCreator] fetched, by membership time when
     * [order] is given, else in the order the server sent them.
     */
    fun getMembershipPagingSource(
        communityId: String,
        keyCreator: CommunityMembershipKeyCreator,
        order: AmityPagingDao.Order?,
    ): PagingSource<Int, CommunityMembershipEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "community_membership",
            primaryKeyColumnName = "userId",
            additionalPrimaryKeys = mapOf("communityId" to communityId),
            dynamicQueryStreamKeyCreator = keyCreator,
            nonce = CommunityMembershipMediator.NONCE,
            order = order ?: AmityPagingDao.Order.ASC,
            sortColumn = order?.let { "createdAt" },
        )
    )
}
