/*
 * Builds Room paging sources over cached users. getUserPagingSource turns a keyword and a sort
 * option into a sort column and a direction. It asks the inherited generateQueryStreamSQL for a
 * raw query over the "user" table keyed by "userId", then runs that query through queryPagingData.
 */
package com.elvivik.socialcloud.sdk.core.data.user.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface UserPagingDao : DynamicQueryStreamPagingDao<UserEntity> {

    /**
     * Listing both entities makes Room invalidate the returned PagingSource when the user table or
     * the paging-id table changes.
     */
    @RawQuery(observedEntities = [UserEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, UserEntity>

    fun getUserPagingSource(
            keyword: String?,
            matchType: String?,
            sortBy: AmityUserSortOption,
            searchBy: List<AmitySearchUserBy>?
    ): PagingSource<Int, UserEntity> {
        // Both created-at options sort on the same column and differ only in the direction chosen
        // below; DISPLAYNAME passes null with ascending order.
        val sortByColumn = when (sortBy) {
            AmityUserSortOption.FIRST_CREATED -> "createdAt"
            AmityUserSortOption.LAST_CREATED -> "createdAt"
            AmityUserSortOption.DISPLAYNAME -> null
        }
        val order = when (sortBy) {
            AmityUserSortOption.FIRST_CREATED -> AmityPagingDao.Order.ASC
            AmityUserSortOption.LAST_CREATED -> AmityPagingDao.Order.DESC
            AmityUserSortOption.DISPLAYNAME -> AmityPagingDao.Order.ASC
        }

        return queryPagingData(generateQueryStreamSQL(
                tableName = "user",
                primaryKeyColumnName = "userId",
                dynamicQueryStreamKeyCreator = UserKeyCreator(keyword, matchType, sortBy, searchBy),
                nonce = AmityNonce.USER_LIST,
                order = order,
                sortColumn = sortByColumn
        ))
    }

}
