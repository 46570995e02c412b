/*
 * Produces a paged source of comments for one reference, read from the user database and mapped to
 * AmityComment through CommentComposerFunction. getFactory delegates through getFactoryEntity to
 * getCommentsFactory, which picks the DAO query.
 */
package com.syvavia.ekosdk.internal.repository.comment.helper

import androidx.paging.DataSource

import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommentEntity

class EkoCommentFactory() {

    fun getFactory(
        referenceId: String,
        referenceType: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        isDeleted : Boolean?,
        sortOption: AmityCommentSortOption
    ): DataSource.Factory<Int, AmityComment> {
        return getFactoryEntity(
            referenceId,
            referenceType,
            isFilterByParentId,
            parentId,
            isDeleted,
            sortOption
        )
            .map(CommentComposerFunction())
    }

    private fun getFactoryEntity(
        referenceId: String,
        referenceType: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        isDeleted: Boolean?,
        sortOption: AmityCommentSortOption
    ): DataSource.Factory<Int, CommentEntity> {
        return getCommentsFactory(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption)
    }

    private fun getCommentsFactory(
        referenceId: String,
        referenceType: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        isDeleted: Boolean?,
        sortOption: AmityCommentSortOption
    ): DataSource.Factory<Int, CommentEntity> {
        // The DAO is fetched from UserDatabase on every call, not cached.
        val commentDao = UserDatabase.get().commentDao()
        // When the flag is true, parentId goes to the query even if it is null. When the flag is
        // false, parentId is not used at all. Both DAO calls take referenceType before
        // referenceId, the reverse of this method's parameter order.
        return if (isFilterByParentId) {
            commentDao.getAllByParentId(referenceType, referenceId, parentId, isDeleted, sortOption)
        } else {
            commentDao.getAll(referenceType, referenceId, isDeleted, sortOption)
        }
    }
}
