package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

internal class ChannelMembershipKeyCreator(
  private val channelId: String,
  private val roles: AmityRoles,
  private val memberships: List<AmityMembershipType>,
  private val isMuted: Boolean?,
  private val sortOption: AmityChannelMembershipSortOption?,
  private val isDeleted: Boolean? = null,
) : DynamicQueryStreamKeyCreator {

  /**
   * Nulls become the string "null" because the map holds only non-null values.
   */
  override fun toMap(): Map<String, Any> {
    return mapOf(
      "channelId" to channelId,
      "roles" to roles,
      "memberships" to memberships,
      "isMuted" to (isMuted?.toString() ?: "null"),
      "sortOption" to (sortOption?.apiKey ?: "null"),
      "isDeleted" to (isDeleted?.toString() ?: "null"),
    )
  }

  override fun getFilterQuery(): String {
    return getConditionStatement(channelId, roles, memberships, isMuted, isDeleted)
  }

  /**
   * The same selection the server makes: with no membership given, members and banned users; muted
   * members only when isMuted is true, and then besides the given memberships.
   */
  private fun getConditionStatement(
    channelId: String,
    roles: AmityRoles,
    memberships: List<AmityMembershipType>,
    isMuted: Boolean?,
    isDeleted: Boolean?,
  ): String {
    val list = memberships.ifEmpty { listOf(AmityMembershipType.MEMBER, AmityMembershipType.BANNED) }
    val membershipFilterStatement =
      "(channel_membership.membership IN (${list.map { it.apiKey }.toSqlArray()})"
    val isMutedFilter = when {
      isMuted != true -> " and channel_membership.isMuted = 0)"
      memberships.isEmpty() -> " and channel_membership.isMuted = 1)"
      else -> " or channel_membership.isMuted = 1)"
    }
    // An empty role set adds no clause; otherwise only members holding one of the roles in this
    // channel match.
    val roleFilter = if (roles.get().isEmpty()) {
      ""
    } else {
      // Single quotes are doubled so the channel id stays a literal
      " and channel_membership.userId IN (" +
          "SELECT userId from channel_role " +
          " where channelId = '${channelId.replace("'", "''")}'" +
          " and roleName IN (${roles.get().toSqlArray()})" +
          ")"
    }
    val isDeletedFilter = if (isDeleted == false) {
      " and channel_membership.userId IN (SELECT userId from user where isDeleted = 0)"
    } else ""

    return membershipFilterStatement + isMutedFilter + roleFilter + isDeletedFilter
  }
}
