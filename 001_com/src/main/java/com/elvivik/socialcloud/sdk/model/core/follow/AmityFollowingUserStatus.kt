package com.elvivik.socialcloud.sdk.model.core.follow

/**
 * This class represents a following user’s user ID and their following status.
 */
data class AmityFollowingUserStatus(
    val userId: String,
    val status: AmityFollowStatus
)
