/*
 * Serves hashtag search results over locally stored posts as paged data. searchPostsByHashtag
 * builds a key creator from the hashtags and data types. The inherited generateQueryStreamSQL
 * turns that key creator into SQL over the post table, and the Room raw query method runs the SQL.
 * Room invalidates the returned PagingSource when posts or paging ids change.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.paging.SearchPostKeyCreator
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.QueryStreamPagingDao

@Dao
internal interface AmitySearchPostPagingDao : QueryStreamPagingDao<PostEntity> {

    @RawQuery(observedEntities = [PostEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun searchPostsByHashtag(
        hashtags: List<String>,
        dataTypes: List<AmityPost.DataType>
    ): PagingSource<Int, PostEntity> {
        val tableName = "post"
        val primaryKey = "postId"

        return generateQueryStreamSQL(
            tableName = tableName,
            primaryKeyColumnName = primaryKey,
            queryStreamKeyCreator = SearchPostKeyCreator(
                null,
                null,
                hashtags,
                null,
                dataTypes
            ),
            nonce = AmityNonce.SEARCH_POST_LIST,
            order = AmityPagingDao.Order.ASC
        ).run { queryPagingData(this) }
    }
}
