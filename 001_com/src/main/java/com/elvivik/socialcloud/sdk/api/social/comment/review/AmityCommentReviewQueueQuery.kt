package com.elvivik.socialcloud.sdk.api.social.comment.review

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.syvavia.ekosdk.internal.usecase.comment.CommentReviewQueuePagingDataUseCase
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * A query used to access comments in the community-wide moderation review queue,
 * optionally constrained to a single post.
 *
 * Results are wrapped in a [PagingData] stream.
 *
 * @see CommentReviewQueuePagingDataUseCase
 */
class AmityCommentReviewQueueQuery internal constructor(
    private val communityId: String,
    private val postId: String?,
    private val startDate: DateTime?,
    private val endDate: DateTime?,
    private val timeZone: String?,
    private val pageSize: Int,
) {

    /**
     * Dates are reduced to their calendar day at query time, and unset ones are passed as null.
     * Each call builds a new use case and a new stream.
     */
    fun query(): Flowable<PagingData<AmityComment>> {
        return CommentReviewQueuePagingDataUseCase().execute(
            communityId = communityId,
            postId = postId,
            startDate = startDate?.let { DATE_FORMATTER.print(it) },
            endDate = endDate?.let { DATE_FORMATTER.print(it) },
            timeZone = timeZone,
            pageSize = pageSize
        )
    }

    class Builder(private val communityId: String) {
        private var postId: String? = null
        private var startDate: DateTime? = null
        private var endDate: DateTime? = null
        private var timeZone: String? = null
        private var pageSize: Int = DEFAULT_PAGE_SIZE

        /**
         * Constrain results to a single post.
         */
        fun post(postId: String) = apply {
            // A later call replaces the earlier post. Without one, the whole community queue is
            // queried.
            this.postId = postId
        }

        /**
         * Set the start date, sent as `yyyy-MM-dd`.
         */
        fun startDate(startDate: DateTime) = apply {
            this.startDate = startDate
        }

        /**
         * Set the end date, sent as `yyyy-MM-dd`.
         */
        fun endDate(endDate: DateTime) = apply {
            this.endDate = endDate
        }

        /**
         * Set the timezone sent along with [startDate] / [endDate].
         */
        fun timeZone(timeZone: String) = apply {
            this.timeZone = timeZone
        }

        /**
         * Override the page size. Defaults to [DEFAULT_PAGE_SIZE]; values are coerced to the range
         * `1..`[MAX_PAGE_SIZE].
         */
        fun pageSize(pageSize: Int) = apply {
            // Out-of-range values are clamped, not rejected: 0 becomes 1 and 500 becomes 100. The
            // default of 10 is set directly, not through this.
            this.pageSize = pageSize.coerceIn(1, MAX_PAGE_SIZE)
        }

        fun build() = AmityCommentReviewQueueQuery(
            communityId = communityId,
            postId = postId,
            startDate = startDate,
            endDate = endDate,
            timeZone = timeZone,
            pageSize = pageSize,
        )
    }

    companion object {
        internal const val DEFAULT_PAGE_SIZE: Int = 10
        internal const val MAX_PAGE_SIZE: Int = 100
        /**
         * Joda prints a DateTime in its own zone, not in timeZone. A value at 23:30 prints its own
         * zone's day, whatever timeZone says.
         */
        private val DATE_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd")
    }
}
