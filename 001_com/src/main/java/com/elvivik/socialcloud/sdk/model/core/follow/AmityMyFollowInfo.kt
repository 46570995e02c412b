package com.elvivik.socialcloud.sdk.model.core.follow

/**
 * The current user's follow counts, with the number of follow requests waiting for its answer.
 */
data class AmityMyFollowInfo(
    val followerCount: Int,
    val followingCount: Int,
    val pendingRequestCount: Int
)
