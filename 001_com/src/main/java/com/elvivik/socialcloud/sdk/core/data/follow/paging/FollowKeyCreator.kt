package com.elvivik.socialcloud.sdk.core.data.follow.paging

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

/**
 * A list of the follows from or toward [userId] whose status is one of [statuses]; the mediator's
 * nonce tells the direction.
 */
class FollowKeyCreator(
    private val userId: String,
    private val statuses: List<String>
) : DynamicQueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> = mapOf("userId" to userId, "statuses" to statuses)

    override fun getFilterQuery(): String = "follow.status IN (${statuses.toSqlArray()})"

    companion object {
        const val FOLLOWING_NONCE = 121
        const val FOLLOWER_NONCE = 122
        const val BLOCKED_NONCE = 123
        const val BLOCKING_NONCE = 124
    }
}
