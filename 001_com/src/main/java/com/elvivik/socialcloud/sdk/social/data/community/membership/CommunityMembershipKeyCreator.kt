package com.elvivik.socialcloud.sdk.social.data.community.membership

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

/**
 * Identifies one member list or search of a community; stored members are narrowed by their
 * membership (`member` or `banned`), the server narrows by roles and keyword.
 */
internal class CommunityMembershipKeyCreator(
    private val communityId: String,
    private val memberships: List<String>,
    private val roles: List<String>,
    private val keyword: String?,
    private val sortBy: String?,
) : DynamicQueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> = mapOf(
        "communityId" to communityId,
        "memberships" to memberships.toString(),
        "roles" to roles.toString(),
        "keyword" to (keyword ?: ""),
        "sortBy" to (sortBy ?: "")
    )

    override fun getFilterQuery(): String = "community_membership.communityMembership in (${memberships.toSqlArray()})"
}
