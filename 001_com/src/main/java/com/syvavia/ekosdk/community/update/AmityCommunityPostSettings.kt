package com.syvavia.ekosdk.community.update

/**
 * Who may post in a community, and whether members' posts wait for a moderator's review.
 */
enum class AmityCommunityPostSettings(
    val isPostReviewEnabled: Boolean,
    val onlyAdminCanPost: Boolean
) {
    ANYONE_CAN_POST(isPostReviewEnabled = false, onlyAdminCanPost = false),
    ADMIN_REVIEW_POST_REQUIRED(isPostReviewEnabled = true, onlyAdminCanPost = false),
    ONLY_ADMIN_CAN_POST(isPostReviewEnabled = false, onlyAdminCanPost = true)
}
