/*
 * Describes one channel-member search both as a query-stream key and as an SQL condition. toMap
 * identifies the search and includes keyword and searchBy. getFilterQuery builds the condition
 * from channel, memberships, mute state, roles and deletion state only, so keyword and searchBy
 * never reach the SQL.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

class ChannelMemberSearchKeyCreator(
    private val channelId: String,
    private val keyword: String,
    private val roles: AmityRoles,
    private val memberships: List<AmityMembershipType>,
    private val isMuted: Boolean?,
    private val isDeleted: Boolean?,
    private val searchBy: List<AmitySearchUserBy>? = null
) : DynamicQueryStreamKeyCreator {

    /**
     * A null isMuted or isDeleted is stored as the string "null", and a null searchBy as an empty
     * list, so no map value is ever null.
     */
    override fun toMap(): Map<String, Any> {
        return mapOf(
            "channelId" to channelId,
            "keyword" to keyword,
            "roles" to roles,
            "memberships" to memberships,
            "isMuted" to (isMuted?.toString() ?: "null"),
            "isDeleted" to (isDeleted?.toString() ?: "null"),
            "searchBy" to (searchBy?.map { it.apiKey } ?: emptyList()),
        )
    }

    override fun getFilterQuery(): String =
        getConditionStatement(
            channelId = channelId,
            roles = roles,
            memberships = memberships,
            isMuted = isMuted,
            isDeleted = isDeleted
        )

    private fun getConditionStatement(
        channelId: String,
        roles: AmityRoles,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        isDeleted: Boolean?
    ): String {

        // With no membership given, members and banned users are both matched
        val list = memberships.ifEmpty {
            listOf(AmityMembershipType.MEMBER, AmityMembershipType.BANNED)
        }

        val membershipFilter = list.map { it.apiKey }.toSqlArray()
        val membershipFilterStatement =
            "(channel_membership.membership IN ($membershipFilter)"
        // Each branch closes the parenthesis opened above. A true isMuted with memberships given
        // widens the match with or: [MEMBER] with isMuted = true gives (membership IN (…) or
        // isMuted = 1). With no memberships, it narrows the default MEMBER/BANNED set to muted
        // rows. Null and false both keep only unmuted rows.
        val isMutedFilter = when {
            isMuted == null ->
                " and channel_membership.isMuted = 0)"
            isMuted && memberships.isNotEmpty() ->
                " or channel_membership.isMuted = 1)"
            isMuted && memberships.isEmpty() ->
                " and channel_membership.isMuted = 1)"
            else ->
                "  and channel_membership.isMuted = 0)"
        }
        // Roles limit the match to users who hold one of them in this channel. Single quotes in
        // channelId are doubled before it is inlined into the SQL.
        val roleFilter = if (roles.get().isEmpty()) "" else
            " and channel_membership.userId IN (SELECT userId from channel_role " +
                    " where channelId = '${channelId.replace("'", "''")}' and roleName IN (${roles.get().toSqlArray()}))"
        // Only an explicit false excludes deleted users; true and null add no condition.
        val isDeletedFilter = if (isDeleted != null && !isDeleted) {
            " and channel_membership.userId IN (SELECT userId from user where isDeleted = 0)"

        } else ""
        return membershipFilterStatement + isMutedFilter + roleFilter + isDeletedFilter
    }
}
