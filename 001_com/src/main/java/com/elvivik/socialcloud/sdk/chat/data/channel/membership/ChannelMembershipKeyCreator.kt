package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

internal class ChannelMembershipKeyCreator(
  private val channelId: String,
  private val keyword: String?,
  private val roles: AmityRoles,
  private val filter: AmityChannelMembershipFilter,
  private val sortOption: AmityChannelMembershipSortOption?,
) : DynamicQueryStreamKeyCreator {

  /**
   * Nulls become the string "null" because the map holds only non-null values, so a null keyword
   * and the literal keyword "null" give the same key.
   */
  override fun toMap(): Map<String, Any> {
    return mapOf(
      "channelId" to channelId,
      "keyword" to (keyword ?: "null"),
      "roles" to roles,
      "filter" to filter,
      "sortOption" to (sortOption?.apiKey ?: "null")
    )
  }

  override fun getFilterQuery(): String {
    return getConditionStatement(channelId, roles, filter)
  }

  private fun getConditionStatement(
    channelId: String,
    roles: AmityRoles,
    filter: AmityChannelMembershipFilter,
  ): String {
    val membershipFilterStatement =
      "channel_membership.membership IN (${filter.memberships.toSqlArray()})"
    // The mute clause is always added, so a filter with isMuted false excludes muted members
    // instead of ignoring mute state.
    val isMutedFilter = if (filter.isMuted) {
      " and channel_membership.isMuted = 1"
    } else {
      " and channel_membership.isMuted = 0"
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

    return membershipFilterStatement + isMutedFilter + roleFilter
  }
}
