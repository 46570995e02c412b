/*
 * Builds a raw SQL paging query over the user table and hands it to Room, which returns a
 * PagingSource of users. queryUsers is the entry point, and queryPagingData is the Room-generated
 * method that runs the query it builds.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId

import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.data.AmityNonce

@Dao
interface AmityUserPagingDao : AmityPagingDao<UserEntity> {

    /**
     * Because both entities are listed, Room invalidates the returned PagingSource whenever users
     * or paging ids change, so the pager reloads.
     */
    @RawQuery(observedEntities = [UserEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, UserEntity>

    fun queryUsers(
        keyword: String,
        sortBy: String
    ): PagingSource<Int, UserEntity> {
        val sqlQuery = generateSqlQuery(
            tableName = "user",
            primaryKeyColumnName = "userId",
            queryParameters = mapOf(
                "keyword" to keyword,
                "sortBy" to sortBy
            ),
            nonce = AmityNonce.USER_LIST,
            order = AmityPagingDao.Order.ASC
        )
        return queryPagingData(sqlQuery)
    }

}
