package com.elvivik.socialcloud.sdk.model.core.follow

/**
 * Another user's follow counts, with the status of the current user's follow toward it.
 */
data class AmityUserFollowInfo(
    val followerCount: Int,
    val followingCount: Int,
    val status: AmityFollowStatus
)
