package com.elvivik.socialcloud.sdk.model.core.follow

/**
 * This class represents a follower’s user ID and their following status.
 */
data class AmityFollowerUserStatus(
    val userId: String,
    val status: AmityFollowStatus
)
