/*
 * Room DAO that reads the community list back from the local database as a PagingSource. The SQL
 * is generated from the same key creator and nonce that CommunityMediator uses when it stores
 * pages, so reads are keyed the same way as stored pages.
 */
package com.elvivik.socialcloud.sdk.social.data.community.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId

import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface CommunityPagingDao : DynamicQueryStreamPagingDao<CommunityEntity> {

    /**
     * Observing both the community and paging-id tables invalidates the PagingSource when
     * community rows or stored page ids change.
     */
    @RawQuery(observedEntities = [CommunityEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, CommunityEntity>

    fun getCommunityPagingSource(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortOption: AmityCommunitySortOption,
        isDeleted: Boolean?
    ): PagingSource<Int, CommunityEntity> {
        // Display-name sorting passes no sort column; every other option sorts by createdAt,
        // descending only for LAST_CREATED and ascending otherwise.
        val sortColumn = if (sortOption == AmityCommunitySortOption.DISPLAY_NAME) null else "createdAt"
        val order = if (sortOption == AmityCommunitySortOption.LAST_CREATED) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC
        val dynamicQueryStreamKeyCreator = CommunityKeyCreator(
            keyword,
            categoryId,
            filter,
            sortOption,
            isDeleted
        )
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "community",
                primaryKeyColumnName = "communityId",
                dynamicQueryStreamKeyCreator = dynamicQueryStreamKeyCreator,
                nonce = AmityNonce.COMMUNITY_LIST,
                order = order,
                sortColumn = sortColumn
            )
        )
    }
}
