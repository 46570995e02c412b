/*
 * Builds a Room paging source of posts that match a semantic search. getSearchPostPagingSource
 * packs the search filters into a SemanticSearchPostKeyCreator and turns them into SQL through the
 * inherited generateQueryStreamSQL. queryPagingData then runs that SQL.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.paging.SemanticSearchPostKeyCreator
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface AmitySemanticSearchPostPagingDao : DynamicQueryStreamPagingDao<PostEntity> {

    /**
     * Room invalidates the returned source when either listed table is written. Without
     * AmityPagingId, a change only to stored page ids would not reload the list.
     */
    @RawQuery(
        observedEntities = [
            PostEntity::class,
            AmityPagingId::class,
        ]
    )
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun getSearchPostPagingSource(
        query: String,
        targetType: String?,
        targetId: String?,
        matchingOnlyParentPosts: Boolean,
        postTypes: List<AmityPost.DataType>,
    ): PagingSource<Int, PostEntity> {
        // Results are read in ascending order. No sortColumn is passed, so the sort column is
        // whatever generateQueryStreamSQL uses by default.
        val dynamicQuerySql = generateQueryStreamSQL(
            tableName = "post",
            primaryKeyColumnName = "postId",
            additionalPrimaryKeys = emptyMap<String, String?>(),
            dynamicQueryStreamKeyCreator = SemanticSearchPostKeyCreator(
                query = query,
                targetType = targetType,
                targetId = targetId,
                dataTypes = postTypes,
                parentOnly = matchingOnlyParentPosts,
            ),
            order = AmityPagingDao.Order.ASC,
            nonce = AmityNonce.SEMANTIC_SEARCH_POST_LIST
        )
        return queryPagingData(dynamicQuerySql)
    }
}
