// Part of the stand-in back end used for tests and local runs: the permissions a channel or community
// member holds through its roles.
package standin

import com.google.gson.JsonPrimitive

private val rolePermissions = mapOf(
    "channel-moderator" to listOf(
        "MUTE_CHANNEL", "CLOSE_CHANNEL", "EDIT_CHANNEL", "EDIT_CHANNEL_RATELIMIT", "EDIT_MESSAGE", "DELETE_MESSAGE", "PIN_MESSAGE",
        "BAN_USER_FROM_CHANNEL", "MUTE_USER_INSIDE_CHANNEL", "ADD_CHANNEL_USER", "REMOVE_CHANNEL_USER", "EDIT_CHANNEL_USER",
    ),
    "community-moderator" to listOf(
        "ADD_COMMUNITY_USER", "REMOVE_COMMUNITY_USER", "EDIT_COMMUNITY_USER", "BAN_COMMUNITY_USER", "MUTE_COMMUNITY_USER",
        "EDIT_COMMUNITY", "EDIT_COMMUNITY_POST", "DELETE_COMMUNITY_POST", "PIN_COMMUNITY_POST", "EDIT_COMMUNITY_COMMENT",
        "DELETE_COMMUNITY_COMMENT", "REVIEW_COMMUNITY_POST", "REVIEW_COMMUNITY_COMMENT", "CREATE_PRIVILEGED_POST",
        "MANAGE_COMMUNITY_STORY", "CREATE_EVENT", "DELETE_EVENT",
    ),
)

/** The permissions that [roles] grant together, as the `permissions` of a membership. */
fun permissionsOf(roles: List<String>) = jsonArray(roles.flatMap { rolePermissions[it].orEmpty() }.distinct().map { JsonPrimitive(it) })
