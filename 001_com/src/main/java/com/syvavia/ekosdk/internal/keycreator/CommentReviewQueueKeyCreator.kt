/*
 * Builds the cache key and the SQL filter for comments waiting for review in one community. Null
 * optional values become empty strings in the key map. startDate, endDate and timeZone go only
 * into the map, not into the filter.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus

internal class CommentReviewQueueKeyCreator(private val communityId: String,
                                            private val postId: String?,
                                            private val startDate: String?,
                                            private val endDate: String?,
                                            private val timeZone: String?) : DynamicQueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> {
        return mapOf(
            "communityId" to communityId,
            "postId" to (postId ?: ""),
            "startDate" to (startDate ?: ""),
            "endDate" to (endDate ?: ""),
            "timeZone" to (timeZone ?: ""),
            "approvalStatus" to AmityCommentApprovalStatus.PENDING.apiKey,
        )
    }

    override fun getFilterQuery(): String {
        // Only pending comments match. Comments from a community target are kept only when their
        // target id equals communityId.
        val pendingFilter = "comment.approvalStatus = '${AmityCommentApprovalStatus.PENDING.apiKey}'"
        // single quotes are doubled so the values stay inside their SQL string literals
        val communityFilter = " and comment.targetType = 'community' and comment.targetId = '${communityId.replace("'", "''")}'"
        // A null postId adds no reference clause, so pending comments on any post in the community
        // match. For example, postId p1 adds comment.referenceId = 'p1'.
        val postFilter = if (postId == null) "" else " and comment.referenceId = '${postId.replace("'", "''")}'"
        // Comments whose deleted flag is set are excluded from the results.
        val notDeletedFilter = " and comment.isDeleted = 0"
        return "$pendingFilter$communityFilter$postFilter$notDeletedFilter"
    }

}
