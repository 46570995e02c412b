/*
 * Holds the filters for a comment query and offers three ways to read results: a deprecated
 * PagedList flowable, a PagingData flowable, or a manual AmityCommentLoader. The Builder collects
 * the reference, the parent filter, the deletion filter and the sort order. build() copies these
 * into the query, and every read method passes the same six values to its use case.
 */
package com.elvivik.socialcloud.sdk.social.comment

import androidx.annotation.VisibleForTesting
import androidx.paging.PagedList
import androidx.paging.PagingData

import com.syvavia.ekosdk.internal.usecase.comment.CommentListQueryUseCase
import com.syvavia.ekosdk.internal.usecase.comment.CommentPagingDataUseCase

import io.reactivex.Flowable

/**
 * Build comments to query
 *
 * @property referenceId comment reference ID to create comments query for
 * @property referenceType comment reference type to create comments query for
 */
class AmityCommentQuery internal constructor(
    private val referenceId: String,
    private val referenceType: String,
    private val isFilterByParentId: Boolean,
    private val parentId: String?,
    private val isDeleted: Boolean?,
    private val sortOption: AmityCommentSortOption
) {

    /**
     * Get a PageList flowable for comments
     *
     * @return flowable with Paged comment list
     */
    @Deprecated(message = "use pagingData() instead")
    fun query(): Flowable<PagedList<AmityComment>> {
        // Takes the same six filter values as getPagingData(); only the use case and the result
        // type differ.
        return CommentListQueryUseCase().execute(
            referenceId = referenceId,
            referenceType = referenceType,
            isFilterByParentId = isFilterByParentId,
            parentId = parentId,
            isDeleted = isDeleted,
            sortOption = sortOption
        )
    }

    /**
     * Each call creates a new loader with its own ID list and token, so pages loaded by one loader
     * are not seen by another.
     */
    fun loader() = AmityCommentLoader(
        referenceId,
        referenceType,
        isFilterByParentId,
        parentId,
        isDeleted,
        sortOption
    )

    fun getPagingData(): Flowable<PagingData<AmityComment>> {
        return CommentPagingDataUseCase().execute(
            referenceId = referenceId,
            referenceType = referenceType,
            isFilterByParentId = isFilterByParentId,
            parentId = parentId,
            isDeleted = isDeleted,
            sortOption = sortOption
        )
    }

    class Builder {
        /**
         * Declared lateinit, so build() throws UninitializedPropertyAccessException if referenceId
         * or referenceType was never set through the internal setters.
         */
        private lateinit var referenceId: String
        private lateinit var referenceType: String
        private var parentId: String? = null
        private var isFilterByParentId: Boolean = false
        private var isDeleted: Boolean? = null
        /**
         * Used when sortBy() is never called.
         */
        private var sortOption: AmityCommentSortOption = AmityCommentSortOption.LAST_CREATED

        /**
         * Only false changes anything. includeDeleted(false) sets isDeleted to false, while
         * includeDeleted(true) keeps the current value, which is null by default or false if set
         * earlier.
         */
        fun includeDeleted(includeDeleted: Boolean) = apply { if (!includeDeleted) isDeleted = false }

        /**
         * Any call, even parentId(null), sets isFilterByParentId to true, so it differs from never
         * calling this method.
         */
        fun parentId(parentId: String?) = apply {
            this.parentId = parentId
            this.isFilterByParentId = true
        }

        fun sortBy(sortOption: AmityCommentSortOption) = apply { this.sortOption = sortOption }

        @VisibleForTesting
        internal fun referenceType(referenceType: String) = apply { this.referenceType = referenceType }

        @VisibleForTesting
        internal fun referenceId(referenceId: String) = apply { this.referenceId = referenceId }

        /**
         * Copies the current builder values, so changing the builder afterwards does not affect a
         * query that was already built.
         */
        fun build(): AmityCommentQuery {
            return AmityCommentQuery(
                referenceId = referenceId,
                referenceType = referenceType,
                isFilterByParentId =  isFilterByParentId,
                parentId = parentId,
                isDeleted = isDeleted,
                sortOption = sortOption
            )
        }
    }
}
