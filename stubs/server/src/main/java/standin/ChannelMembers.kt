// Part of the stand-in back end used for tests and local runs: the members of a channel, their roles,
// bans and mutes, and the mute of the channel itself.
package standin

import com.google.gson.JsonObject
import java.time.Instant

/** Whether a mute that lasts until [until] holds now. */
fun isMuted(until: Instant?): Boolean = until?.isAfter(now()) == true

private const val moderator = "channel-moderator"

private val memberStates = setOf("member", "banned", "muted")

private fun ChannelMember.isMuted() = isMuted(mutedUntil)

/**
 * Whether the member is in a state of [states]: a muted member is in "muted", besides its
 * membership; without "muted", muted members are left out. No state given: members and banned
 * users.
 */
private fun ChannelMember.isIn(states: List<String>): Boolean {
    val memberships = states.filter { it != "muted" }.ifEmpty { if ("muted" in states) emptyList() else listOf("member", "banned") }
    return membership != "none" && if ("muted" in states) isMuted() || membership in memberships else membership in memberships && !isMuted()
}

/** The given memberships with their users; for a page, its tokens. */
private fun Call.membersAnswer(channel: Channel, members: List<ChannelMember>, paging: JsonObject? = null) = JsonObject().apply {
    add("channelUsers", jsonArray(members.map { it.toJson(channel.channelId) }))
    add("users", jsonArray(members.mapNotNull { session.network.users[it.userId]?.toJson() }))
    add("files", jsonArray(emptyList()))
    paging?.let { add("paging", it) }
}

/** The channel of the path, which the caller must be able to moderate, or 403. */
private fun Call.moderatedChannel(): Channel = channel().also {
    if (it.member(session.userId)?.roles?.contains(moderator) != true) throw forbidden("only channel moderators may do this")
}

/** The stored memberships of [userIds] (the body's `userIds` when not given), or 400 for one that has none. */
private fun Call.targets(channel: Channel, userIds: List<String> = body.stringList("userIds")): List<ChannelMember> =
    userIds.ifEmpty { throw badRequest("userIds must not be empty") }.distinct()
        .map { channel.members[it] ?: throw badRequest("user $it is not in the channel") }

/** The body's `mutePeriod` in milliseconds, which must not be negative (0 ends the mute). */
private fun Call.muteUntil(): Instant? {
    val period = body.get("mutePeriod")?.takeIf { it.isJsonPrimitive }?.asLong ?: throw badRequest("mutePeriod is required")
    if (period < 0) throw badRequest("mutePeriod must not be negative")
    return if (period == 0L) null else now().plusMillis(period)
}

fun StandInServer.channelMemberRoutes() {
    route("GET", "/api/v3/channels/{channelId}/users") { call ->
        val channel = call.channel()
        val states = call.strings("memberships[]")
        states.forEach { if (it !in memberStates) throw badRequest("memberships must be among $memberStates") }
        val roles = call.strings("roles[]")
        val keyword = call.queryValue("keyword")
        val searchBy = call.strings("searchBy[]").ifEmpty { listOf("displayName") }
        val sortBy = call.queryValue("sortBy") ?: "firstCreated"
        if (sortBy !in setOf("firstCreated", "lastCreated")) throw badRequest("sortBy must be firstCreated or lastCreated")
        val users = call.session.network.users
        val members = channel.members.values.filter { m ->
            val user = users[m.userId]
            m.isIn(states) && (roles.isEmpty() || m.roles.any { it in roles }) &&
                (call.queryBoolean("isDeleted") != false || user?.isDeleted != true) &&
                (keyword == null || searchBy.any { field ->
                    (if (field == "userId") m.userId else if (field == "displayName") user?.displayName else null)
                        ?.contains(keyword, ignoreCase = true) == true
                })
        }.sortedBy { it.createdAt }.let { if (sortBy == "lastCreated") it.reversed() else it }
        val (page, paging) = call.page(members)
        call.membersAnswer(channel, page, paging)
    }
    route("POST", "/api/v3/channels/{channelId}/users") { call ->
        val channel = call.channel()
        if (channel.member(call.session.userId) == null) throw forbidden("only members may add members")
        val userIds = call.knownUsers(call.body.stringList("userIds").ifEmpty { throw badRequest("userIds must not be empty") })
        userIds.forEach { if (channel.members[it]?.membership == "banned") throw forbidden("user $it is banned from the channel") }
        userIds.forEach { channel.join(it) }
        call.membersAnswer(channel, call.targets(channel, userIds))
    }
    route("DELETE", "/api/v3/channels/{channelId}/users") { call ->
        val channel = call.moderatedChannel()
        val members = call.targets(channel, call.strings("userIds[]"))
        members.forEach { it.membership = "none"; it.roles.clear(); it.updatedAt = now() }
        call.membersAnswer(channel, members)
    }
    route("POST", "/api/v3/channels/{channelId}/users/roles") { call ->
        val channel = call.moderatedChannel()
        val role = call.body.string("role")?.takeIf { it.isNotBlank() } ?: throw badRequest("role is required")
        val members = call.targets(channel)
        members.forEach { if (role !in it.roles) it.roles += role; it.updatedAt = now() }
        call.publishRole("channel.roleAdded", channel, role, members)
        call.membersAnswer(channel, members)
    }
    route("DELETE", "/api/v3/channels/{channelId}/users/roles") { call ->
        val channel = call.moderatedChannel()
        val role = call.queryValue("role") ?: throw badRequest("role is required")
        val members = call.targets(channel, call.strings("userIds[]"))
        members.forEach { it.roles.remove(role); it.updatedAt = now() }
        call.publishRole("channel.roleRemoved", channel, role, members)
        call.membersAnswer(channel, members)
    }
    route("PUT", "/api/v3/channels/{channelId}/users/ban") { call ->
        val channel = call.moderatedChannel()
        val members = call.targets(channel)
        members.forEach { it.membership = "banned"; it.roles.clear(); it.updatedAt = now() }
        call.publishMembers("channel.banned", channel, members)
        call.membersAnswer(channel, members)
    }
    route("PUT", "/api/v3/channels/{channelId}/users/unban") { call ->
        val channel = call.moderatedChannel()
        val members = call.targets(channel)
        members.forEach { if (it.membership == "banned") it.membership = "none"; it.updatedAt = now() }
        call.publishMembers("channel.unbanned", channel, members)
        call.membersAnswer(channel, members)
    }
    route("PUT", "/api/v3/channels/{channelId}/users/mute") { call ->
        val channel = call.moderatedChannel()
        val until = call.muteUntil()
        val members = call.targets(channel).onEach { it.mutedUntil = until; it.updatedAt = now() }
        call.publishMembers("channel.setMutedUsers", channel, members)
        JsonObject().apply { addProperty("success", true) }
    }
    route("PUT", "/api/v3/channels/{channelId}/mute") { call ->
        val channel = call.moderatedChannel()
        channel.mutedUntil = call.muteUntil()
        call.publishMembers("channel.setMuted", channel, emptyList())
        JsonObject().apply { addProperty("success", true) }
    }
}
