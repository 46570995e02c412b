/*
 * A Room DAO that produces paging sources for comment lists from one raw-query shape.
 * generateQueryStreamSQL, from DynamicQueryStreamPagingDao, builds the SQL from the table, primary
 * key, key creator, nonce, order and sort column, and queryPagingData runs it. The two builders
 * differ only in key creator, nonce and sort direction; both sort on createdAt.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentDataTypeFilter
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentSortOption
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.CommentKeyCreator
import com.syvavia.ekosdk.internal.keycreator.CommentReviewQueueKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

/**
 * Reads comment lists back in the order their pages recorded: a reference's comments (nonce 110,
 * as CommentMediator) and a community's review queue (nonce 149, as CommentReviewQueueMediator).
 */
@Dao
internal interface CommentPagingDao : DynamicQueryStreamPagingDao<CommentEntity> {
    /**
     * observedEntities makes Room invalidate the paging source when either the comment table or
     * the paging id table changes. New rows and newly recorded pages therefore both refresh the
     * list.
     */
    @RawQuery(observedEntities = [CommentEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, CommentEntity>

    /**
     * The key creator takes every filter argument, so lists with different filters keep separate
     * page records. FIRST_CREATED sorts by createdAt ascending; every other option sorts
     * descending.
     */
    fun getCommentPagingSource(
        referenceId: String,
        referenceType: String,
        parentId: String?,
        isDeleted: Boolean?,
        sortOption: AmityCommentSortOption,
        dataTypeFilter: AmityCommentDataTypeFilter?,
    ): PagingSource<Int, CommentEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "comment",
            primaryKeyColumnName = "commentId",
            dynamicQueryStreamKeyCreator = CommentKeyCreator(referenceId, referenceType, parentId, isDeleted, sortOption, dataTypeFilter),
            nonce = AmityNonce.COMMENT_LIST,
            order = if (sortOption == AmityCommentSortOption.FIRST_CREATED) AmityPagingDao.Order.ASC else AmityPagingDao.Order.DESC,
            sortColumn = "createdAt",
        )
    )

    /**
     * Review queue lists always sort oldest first by createdAt, whatever the dates or post filter.
     */
    fun getReviewQueuePagingSource(communityId: String, postId: String?, startDate: String?, endDate: String?, timeZone: String?): PagingSource<Int, CommentEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "comment",
            primaryKeyColumnName = "commentId",
            dynamicQueryStreamKeyCreator = CommentReviewQueueKeyCreator(communityId, postId, startDate, endDate, timeZone),
            nonce = AmityNonce.COMMENT_REVIEW_QUEUE,
            order = AmityPagingDao.Order.ASC,
            sortColumn = "createdAt",
        )
    )
}
