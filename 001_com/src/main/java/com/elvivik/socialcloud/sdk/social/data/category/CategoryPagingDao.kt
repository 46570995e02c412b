/*
 * Reads back, as a Paging source, the categories a CategoryMediator query stored, by building raw
 * SQL through generateSqlQuery from the mediator's key and NONCE. LAST_CREATED sorts by createdAt
 * DESC, NAME by name ASC, and any other option by createdAt ASC. An isDeleted of true or false
 * adds a filter on community_category.isDeleted of 1 or 0, while null adds no filter.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption

@Dao
internal interface CategoryPagingDao : AmityPagingDao<CommunityCategoryEntity> {

    /**
     * Room cannot infer the tables a RawQuery reads, so observedEntities names both the category
     * table and the paging id table. This lets the source be invalidated when either one changes.
     */
    @RawQuery(observedEntities = [CommunityCategoryEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, CommunityCategoryEntity>

    /**
     * The categories the query of [sortOption] and [isDeleted] fetched, sorted by name or by
     * creation time.
     */
    fun getCategoryPagingSource(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?): PagingSource<Int, CommunityCategoryEntity> =
        queryPagingData(
            generateSqlQuery(
                tableName = "community_category",
                primaryKeyColumnName = "categoryId",
                queryParameters = CategoryMediator.keyOf(sortOption, isDeleted).toMap(),
                nonce = CategoryMediator.NONCE,
                order = if (sortOption == AmityCommunityCategorySortOption.LAST_CREATED) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC,
                sortColumn = if (sortOption == AmityCommunityCategorySortOption.NAME) "name" else "createdAt",
                additionalFilter = isDeleted?.let { "community_category.isDeleted = ${if (it) 1 else 0}" },
            )
        )
}
