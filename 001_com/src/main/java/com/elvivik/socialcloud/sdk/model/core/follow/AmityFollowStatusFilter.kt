package com.elvivik.socialcloud.sdk.model.core.follow

/**
 * Which follows a follower or following list shows. apiKey is sent to the server; statuses are the
 * stored follow statuses that the filter lets through.
 */
enum class AmityFollowStatusFilter(val apiKey: String, val statuses: List<String>) {
    ALL("all", listOf(AmityFollowStatus.ACCEPTED.apiKey, AmityFollowStatus.PENDING.apiKey)),
    ACCEPTED("accepted", listOf(AmityFollowStatus.ACCEPTED.apiKey)),
    PENDING("pending", listOf(AmityFollowStatus.PENDING.apiKey)),
    BLOCKED("blocked", listOf(AmityFollowStatus.BLOCKED.apiKey))
}
