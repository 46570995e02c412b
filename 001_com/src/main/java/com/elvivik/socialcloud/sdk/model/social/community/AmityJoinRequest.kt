package com.elvivik.socialcloud.sdk.model.social.community

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import org.joda.time.DateTime

/**
 * A user's request to join a community that requires approval; [getStatus] is `pending`,
 * `approved`, `rejected` or `cancelled`.
 */
data class AmityJoinRequest internal constructor(
    private val joinRequestId: String,
    private val communityId: String,
    private val userId: String,
    private val status: String,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
    internal var user: AmityUser?,
) {
    fun getJoinRequestId(): String = joinRequestId

    fun getCommunityId(): String = communityId

    fun getUserId(): String = userId

    fun getStatus(): String = status

    fun getCreatedAt(): DateTime? = createdAt

    fun getUpdatedAt(): DateTime? = updatedAt

    fun getUser(): AmityUser? = user
}
