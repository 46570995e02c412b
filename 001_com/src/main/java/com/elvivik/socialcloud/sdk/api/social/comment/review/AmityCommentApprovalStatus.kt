package com.elvivik.socialcloud.sdk.api.social.comment.review

/**
 * Enumerations for comment moderation approval status.
 * Used to represent the approval state of a comment in the moderation workflow.
 */
enum class AmityCommentApprovalStatus(val apiKey: String) {

    /**
     * Comment is pending review
     */
    PENDING("pending"),

    /**
     * Comment has been approved
     */
    APPROVED("approved"),

    /**
     * Comment has been rejected
     */
    REJECTED("rejected");

    companion object {
        /**
         * Unknown or null values fall back to [APPROVED].
         */
        fun enumOf(value: String?): AmityCommentApprovalStatus {
            // Matching is exact and case-sensitive against apiKey. Null, or any unmatched string
            // such as "Pending", yields APPROVED.
            return AmityCommentApprovalStatus.values().firstOrNull { it.apiKey == value }
                ?: APPROVED
        }
    }
}
