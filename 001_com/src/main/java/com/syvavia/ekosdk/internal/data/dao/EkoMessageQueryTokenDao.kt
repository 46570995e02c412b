/*
 * Room DAO that stores paging tokens for message queries and looks them up with raw queries
 * against the message_query_token table.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import com.syvavia.ekosdk.internal.data.model.EkoMessageQueryToken
import com.syvavia.ekosdk.internal.data.model.UserQueryTokenEntity

import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
abstract class EkoMessageQueryTokenDao : AmityPagingTokenDao<EkoMessageQueryToken> {

    /**
     * With REPLACE, inserting a token whose primary key already exists overwrites the stored row
     * instead of failing, and the Completable finishes once the write is done.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertToken(token: EkoMessageQueryToken): Completable

    @RawQuery(observedEntities = [UserQueryTokenEntity::class])
    abstract override fun queryToken(query: SimpleSQLiteQuery): Maybe<EkoMessageQueryToken>

    override fun tableName(): String = "message_query_token"

}
