/*
 * Builds a paged, live comment stream for one reference. The Builder collects the parent,
 * deletion, sort and data-type choices, and build() fixes them in a query that cannot change.
 * query() passes them to CommentRepository, then turns each raw comment of every page into an
 * AmityComment with CommentComposerUseCase on one shared background thread.
 */
package com.elvivik.socialcloud.sdk.api.social.comment.query

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import com.elvivik.socialcloud.sdk.social.domain.comment.CommentComposerUseCase
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Flowable
import java.util.concurrent.Executors

/**
 * The approved comments on one post or content, paged: top-level ones, or the replies to one
 * comment when [Builder.parentId] is set.
 */
class AmityCommentQuery private constructor(
    private val referenceType: String,
    private val referenceId: String,
    private val parentId: String?,
    private val filterByParent: Boolean,
    private val includeDeleted: Boolean,
    private val sortOption: AmityCommentSortOption,
    private val dataTypeFilter: AmityCommentDataTypeFilter?,
) {
    /**
     * defer runs the id check and the repository call at subscription, so a failed check reaches
     * the subscriber as an error instead of being thrown by query().
     */
    fun query(): Flowable<PagingData<AmityComment>> = Flowable.defer {
        // false.takeUnless gives false by default and null once includeDeleted is true; for
        // example, includeDeleted(true) sends null rather than true.
        CommentRepository().getCommentPagingData(
            EkoPreconditions.checkValidId(referenceId, "referenceId"), referenceType, filterByParent, parentId,
            false.takeUnless { includeDeleted }, sortOption, dataTypeFilter
        ).map { page ->
            page.map(executor) { CommentComposerUseCase().execute(it) }
        }
    }

    private companion object {
        /**
         * Shared by every query instance, so the pages of all comment queries are composed one
         * after another on this single thread.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }

    class Builder internal constructor(private val referenceType: String, private val referenceId: String) {
        private var parentId: String? = null
        private var filterByParent = false
        private var includeDeleted = false
        /**
         * By default the newest comments come first.
         */
        private var sortOption = AmityCommentSortOption.LAST_CREATED
        private var dataTypeFilter: AmityCommentDataTypeFilter? = null

        /** Only the replies to [parentId]; null for top-level comments. */
        fun parentId(parentId: String?) = apply {
            this.parentId = parentId
            // The flag is set even for null, so parentId(null) asks for top-level comments, while
            // never calling parentId leaves the parent filter off.
            this.filterByParent = true
        }

        fun includeDeleted(includeDeleted: Boolean) = apply { this.includeDeleted = includeDeleted }

        fun sortBy(sortOption: AmityCommentSortOption) = apply { this.sortOption = sortOption }

        fun dataTypes(dataTypeFilter: AmityCommentDataTypeFilter) = apply { this.dataTypeFilter = dataTypeFilter }

        fun build() = AmityCommentQuery(referenceType, referenceId, parentId, filterByParent, includeDeleted, sortOption, dataTypeFilter)
    }
}
