// Part of the stand-in back end used for tests and local runs: chat channels, their members, the
// users' archives and read positions.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.bson.types.ObjectId
import java.time.Instant

/** A user's membership in a channel: `member`, `none` (left or never joined) or `banned`. */
class ChannelMember(val userId: String, var membership: String, val createdAt: Instant) {
    val roles = mutableListOf<String>()
    var readToSegment = 0
    var lastMentionedSegment = 0
    /** `default`, `silent` or `subscribe`: how this user is notified of the channel. */
    var notificationMode = "default"
    var updatedAt: Instant = createdAt
    /** Until when the member may not post; null or past: not muted. */
    var mutedUntil: Instant? = null

    fun toJson(channelId: String) = JsonObject().apply {
        addProperty("channelId", channelId)
        addProperty("userId", userId)
        addProperty("membership", membership)
        add("roles", jsonArray(roles.map { JsonPrimitive(it) }))
        add("permissions", permissionsOf(roles))
        addProperty("readToSegment", readToSegment)
        addProperty("lastMentionedSegment", lastMentionedSegment)
        addProperty("isMuted", isMuted(mutedUntil))
        addProperty("isBanned", membership == "banned")
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** A chat channel: `community`, `live`, `broadcast` or `conversation`. */
class Channel(val network: Network, val channelId: String, val type: String, var displayName: String, val createdAt: Instant) {
    val mid: String = ObjectId().toHexString()
    var avatarFileId: String? = null
    var metadata = JsonObject()
    val tags = mutableListOf<String>()
    var isPublic = true
    var isDeleted = false
    var postId: String? = null
    var videoStreamId: String? = null
    /** The number of messages, which is also the segment of the latest one. */
    var messageCount = 0
    var lastActivity: Instant = createdAt
    var lastMessageAt: Instant? = null
    val members = LinkedHashMap<String, ChannelMember>()
    /** archivedAt by user id. */
    val archivedBy = LinkedHashMap<String, Instant>()
    /** Until when only moderators may post; null or past: not muted. */
    var mutedUntil: Instant? = null

    fun member(userId: String): ChannelMember? = members[userId]?.takeIf { it.membership == "member" }

    /** Conversations and private channels are seen by their members only. */
    fun visibleTo(userId: String) = !isDeleted && (members[userId]?.membership == "member" || (isPublic && type != "conversation"))

    fun join(userId: String, role: String? = null) {
        val member = members.getOrPut(userId) { ChannelMember(userId, "member", now()) }
        member.membership = "member"
        member.updatedAt = now()
        role?.let { if (it !in member.roles) member.roles += it }
    }

    fun toJson(viewerId: String) = JsonObject().apply {
        addProperty("channelId", channelId)
        addProperty("_id", mid)
        addProperty("path", "${network.id}/chat/$channelId")
        addProperty("type", type)
        addProperty("displayName", displayName)
        add("metadata", metadata.deepCopy())
        addProperty("messageCount", messageCount)
        addProperty("isRateLimited", false)
        addProperty("isMuted", isMuted(mutedUntil))
        addProperty("lastActivity", iso(lastActivity))
        addProperty("lastMessageAt", lastMessageAt?.let(::iso))
        addProperty("memberCount", members.values.count { it.membership == "member" })
        add("tags", jsonArray(tags.map { JsonPrimitive(it) }))
        addProperty("avatarFileId", avatarFileId)
        addProperty("moderatorMemberCount", members.values.count { it.membership == "member" && "channel-moderator" in it.roles })
        addProperty("isDeleted", isDeleted)
        addProperty("isPublic", isPublic)
        add("attachedTo", JsonObject().apply { addProperty("postId", postId); addProperty("videoStreamId", videoStreamId) })
        addProperty("notificationMode", members[viewerId]?.notificationMode ?: "default")
        add("pinnedMessage", pinnedMessageJson(this@Channel))
    }
}

private val channelTypes = setOf("community", "live", "broadcast")

/** For other route files: the channels answer of [call]. */
fun channelsAnswer(call: Call, channels: List<Channel>): JsonObject = call.channelsAnswer(channels)

/** The channels with the caller's memberships, the users these name, and the page tokens. */
private fun Call.channelsAnswer(channels: List<Channel>, next: String? = null, previous: String? = null): JsonObject {
    val me = session.userId
    return JsonObject().apply {
        add("channels", jsonArray(channels.map { it.toJson(me) }))
        add("channelUsers", jsonArray(channels.mapNotNull { c -> c.members[me]?.toJson(c.channelId) }))
        add("users", jsonArray(listOf(session.user.toJson())))
        add("files", session.network.filesOf(channels.map { it.avatarFileId }))
        add("paging", JsonObject().apply { addProperty("next", next); addProperty("previous", previous) })
    }
}

/** The answer for [channel], published as [eventType] on the channel's topic. */
private fun Call.published(channel: Channel, eventType: String): JsonObject =
    channelsAnswer(listOf(channel)).also { publish("channel/${channel.channelId}", eventType, it) }

/** The channel of the path, or 404 when it does not exist or the caller may not see it. */
internal fun Call.channel(): Channel =
    session.network.channels[param("channelId")]?.takeIf { it.visibleTo(session.userId) } ?: throw notFound("channel not found")

internal fun Call.strings(name: String): List<String> = query[name].orEmpty().filter { it.isNotEmpty() }

internal fun Call.queryBoolean(name: String): Boolean? = query[name]?.firstOrNull()?.toBooleanStrictOrNull()

/** The string array [name] of the body (empty when absent), or 400. */
internal fun JsonObject.stringList(name: String): List<String> {
    val value: JsonElement = get(name)?.takeUnless { it.isJsonNull } ?: return emptyList()
    if (!value.isJsonArray || value.asJsonArray.any { !it.isJsonPrimitive }) throw badRequest("$name must be an array of strings")
    return value.asJsonArray.map { it.asString }
}

/** Users named by [userIds] that the network knows, or 400 for the first it does not. */
internal fun Call.knownUsers(userIds: List<String>): List<String> = userIds.distinct().onEach {
    if (it !in session.network.users) throw badRequest("user not found: $it")
}

/** The page of [items] from the offset token `options[token]`, at most `options[limit]` long. */
internal fun <T> Call.page(items: List<T>, answer: (List<T>, String?, String?) -> JsonObject): JsonObject {
    val limit = query["options[limit]"]?.firstOrNull()?.toIntOrNull()?.coerceIn(1, 100) ?: 20
    val token = query["options[token]"]?.firstOrNull()
    val offset = token?.let { it.removePrefix("o").split(":").firstOrNull()?.toIntOrNull() ?: throw badRequest("invalid token") } ?: 0
    val end = minOf(items.size, offset + limit)
    val next = if (end < items.size) "o$end:$limit" else null
    val previous = if (offset > 0) "o${maxOf(0, offset - limit)}:$limit" else null
    return answer(items.subList(minOf(offset, items.size), end), next, previous)
}

private fun JsonObject.applyChannelFields(channel: Channel) {
    if (has("displayName")) channel.displayName = string("displayName") ?: channel.displayName
    if (has("avatarFileId")) channel.avatarFileId = string("avatarFileId")
    get("metadata")?.let { if (it.isJsonObject) channel.metadata = it.asJsonObject.deepCopy() else if (!it.isJsonNull) throw badRequest("metadata must be an object") }
    if (has("tags")) { channel.tags.clear(); channel.tags += stringList("tags") }
}

fun StandInServer.channelRoutes() {
    route("POST", "/api/v3/channels") { call ->
        val body = call.body
        val type = body.string("type")?.takeIf { it in channelTypes } ?: throw badRequest("type must be one of $channelTypes")
        val network = call.session.network
        val members = call.knownUsers(body.stringList("userIds"))
        val channel = Channel(network, ObjectId().toHexString(), type, "", now())
        body.applyChannelFields(channel)
        body.get("isPublic")?.takeIf { !it.isJsonNull }?.let { channel.isPublic = it.asBoolean }
        channel.postId = body.string("postId")
        channel.videoStreamId = body.string("videoStreamId")
        channel.join(call.session.userId, "channel-moderator")
        members.forEach { channel.join(it) }
        network.channels[channel.channelId] = channel
        call.published(channel, "channel.created")
    }
    route("POST", "/api/v3/channels/conversation") { call ->
        val body = call.body
        val network = call.session.network
        val userIds = (call.knownUsers(body.stringList("userIds")) + call.session.userId).toSet()
        if (userIds.size < 2) throw badRequest("a conversation needs another user")
        val distinct = body.get("isDistinct")?.takeIf { !it.isJsonNull }?.asBoolean ?: true
        val existing = network.channels.values.firstOrNull { c ->
            distinct && c.type == "conversation" && !c.isDeleted && c.members.values.filter { it.membership == "member" }.map { it.userId }.toSet() == userIds
        }
        val channel = existing ?: Channel(network, ObjectId().toHexString(), "conversation", "", now()).also { c ->
            body.applyChannelFields(c)
            c.isPublic = false
            userIds.forEach { c.join(it) }
            network.channels[c.channelId] = c
        }
        if (existing == null) call.published(channel, "channel.created") else call.channelsAnswer(listOf(channel))
    }
    route("GET", "/api/v3/channels/list") { call ->
        val ids = call.strings("channelIds[]").ifEmpty { throw badRequest("channelIds[] is required") }
        val channels = call.session.network.channels
        call.channelsAnswer(ids.distinct().mapNotNull { channels[it]?.takeIf { c -> c.visibleTo(call.session.userId) } })
    }
    route("POST", "/api/v3/channels/seen") { call ->
        val me = call.session.userId
        val reads = call.body.get("channels")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw badRequest("channels must be an array")
        reads.forEach { item ->
            val read = item.takeIf { it.isJsonObject }?.asJsonObject ?: throw badRequest("channels must hold objects")
            val channel = call.session.network.channels[read.string("channelId")] ?: throw notFound("channel not found")
            val member = channel.member(me) ?: throw forbidden("not a member of ${channel.channelId}")
            val from = member.readToSegment
            member.readToSegment = maxOf(member.readToSegment, minOf(read.get("readToSegment")?.asInt ?: 0, channel.messageCount))
            member.updatedAt = now()
            call.publishRead(channel, from)
        }
        call.publishUserSync()
        JsonObject().apply { addProperty("success", true) }
    }
    route("GET", "/api/v3/channels/{channelId}") { call -> call.channelsAnswer(listOf(call.channel())) }
    route("PUT", "/api/v3/channels/{channelId}") { call ->
        val channel = call.channel()
        val member = channel.member(call.session.userId) ?: throw forbidden("only members may update the channel")
        val body = call.body
        body.string("notificationMode")?.let {
            if (it !in setOf("default", "silent", "subscribe")) throw badRequest("notificationMode must be default, silent or subscribe")
            member.notificationMode = it
        }
        body.applyChannelFields(channel)
        call.published(channel, "channel.updated")
    }
    route("POST", "/api/v3/channels/{channelId}/join") { call ->
        val channel = call.channel()
        val me = call.session.userId
        when {
            channel.members[me]?.membership == "banned" -> throw forbidden("banned from the channel")
            channel.type == "conversation" || !channel.isPublic -> if (channel.member(me) == null) throw forbidden("the channel is not public")
            else -> channel.join(me)
        }
        call.published(channel, "channel.joined")
    }
    route("DELETE", "/api/v3/channels/{channelId}/leave") { call ->
        val channel = call.channel()
        val member = channel.member(call.session.userId) ?: throw badRequest("not a member of the channel")
        member.membership = "none"
        member.updatedAt = now()
        call.published(channel, "channel.left")
    }
    route("GET", "/api/v3/channels") { call ->
        val me = call.session.userId
        val types = call.strings("types[]")
        val tags = call.strings("tags[]")
        val excludeTags = call.strings("excludeTags[]")
        val filter = call.query["filter"]?.firstOrNull() ?: "all"
        if (filter !in setOf("all", "member", "notMember")) throw badRequest("filter must be all, member or notMember")
        val isDeleted = call.queryBoolean("isDeleted")
        val keyword = call.query["keyword"]?.firstOrNull()?.lowercase()
        val excludeArchived = call.queryBoolean("excludeArchives") == true
        val channels = call.session.network.channels.values.filter { c ->
            val isMember = c.member(me) != null
            (c.visibleTo(me) || (isDeleted != false && c.isDeleted && isMember)) &&
                (types.isEmpty() || c.type in types) &&
                (filter == "all" || (filter == "member") == isMember) &&
                (tags.isEmpty() || c.tags.any { it in tags }) && c.tags.none { it in excludeTags } &&
                (isDeleted == null || c.isDeleted == isDeleted) &&
                (keyword == null || keyword in c.displayName.lowercase()) &&
                !(excludeArchived && me in c.archivedBy)
        }.sortedByDescending { if (call.query["sortBy"]?.firstOrNull() == "lastMessage") it.lastMessageAt ?: Instant.EPOCH else it.lastActivity }
        call.page(channels) { items, next, previous -> call.channelsAnswer(items, next, previous) }
    }
    route("GET", "/api/v2/search/channels") { call ->
        val me = call.session.userId
        val text = call.query["query"]?.firstOrNull()?.lowercase() ?: ""
        val exact = call.queryBoolean("exactMatch") == true
        val memberOnly = call.queryBoolean("isMemberOnly") == true
        val types = call.strings("types[]")
        val tags = call.strings("tags[]")
        val sortBy = call.query["sortBy"]?.firstOrNull() ?: "lastActivity"
        if (sortBy !in setOf("lastActivity", "displayName", "createdAt")) throw badRequest("sortBy must be lastActivity, displayName or createdAt")
        val found = call.session.network.channels.values.filter { c ->
            val name = c.displayName.lowercase()
            c.visibleTo(me) && (if (exact) name == text else text in name) && (!memberOnly || c.member(me) != null) &&
                (types.isEmpty() || c.type in types) && (tags.isEmpty() || c.tags.any { it in tags })
        }
        val sorted = when (sortBy) {
            "displayName" -> found.sortedBy { it.displayName.lowercase() }
            "createdAt" -> found.sortedBy { it.createdAt }
            else -> found.sortedBy { it.lastActivity }
        }.let { if ((call.query["orderBy"]?.firstOrNull() ?: "desc") == "desc") it.reversed() else it }
        call.page(sorted) { items, next, previous -> call.channelsAnswer(items, next, previous) }
    }
    route("POST", "/api/v1/archives/channels/{channelId}") { call ->
        call.channel().archivedBy.getOrPut(call.session.userId) { now() }
        JsonObject().apply { addProperty("success", true) }
    }
    route("DELETE", "/api/v1/archives/channels/{channelId}") { call ->
        call.channel().archivedBy.remove(call.session.userId)
        JsonObject().apply { addProperty("success", true) }
    }
    route("GET", "/api/v1/archives/channels") { call ->
        val me = call.session.userId
        val archives = call.session.network.channels.values.mapNotNull { c -> c.archivedBy[me]?.let { c to it } }
            .sortedByDescending { it.second }
        JsonObject().apply {
            add("archives", jsonArray(archives.map { (c, at) ->
                JsonObject().apply { addProperty("channelId", c.channelId); addProperty("archivedAt", iso(at)) }
            }))
        }
    }
    route("GET", "/api/v1/markers/channels") { call ->
        val me = call.session.userId
        val ids = call.strings("channelIds[]").toSet()
        JsonObject().apply {
            add("channelMarkers", jsonArray(call.session.network.channels.values.filter { it.mid in ids }.mapNotNull { c ->
                c.member(me)?.let { m ->
                    JsonObject().apply {
                        addProperty("entityId", c.mid)
                        addProperty("readToSegment", m.readToSegment)
                        addProperty("lastMentionedSegment", m.lastMentionedSegment)
                    }
                }
            }))
        }
    }
}
