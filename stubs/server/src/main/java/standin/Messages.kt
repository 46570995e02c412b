// Part of the stand-in back end used for tests and local runs: chat messages, kept under the ids the
// clients give them, their flags, pins and read markers, and the sub-channels (message feeds) they
// are sent to. A channel's default sub-channel has the channel's id.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.bson.types.ObjectId
import java.time.Instant
import java.util.WeakHashMap

/** A sub-channel (message feed) of a channel. */
class SubChannel(val subChannelId: String, val channel: Channel, var name: String, val creatorId: String, val createdAt: Instant) {
    var isDeleted = false
    var messageCount = 0
    var lastMessageId: String? = null
    var lastActivity: Instant = createdAt
    var updatedAt: Instant = createdAt
    var editedAt: Instant = createdAt

    fun toJson() = JsonObject().apply {
        addProperty("messageFeedId", subChannelId)
        addProperty("channelPublicId", channel.channelId)
        addProperty("channelId", channel.mid)
        addProperty("name", name)
        addProperty("creatorPublicId", creatorId)
        addProperty("path", "${channel.network.id}/chat/${channel.channelId}/$subChannelId")
        addProperty("messageCount", messageCount)
        addProperty("lastMessageId", lastMessageId)
        addProperty("isDeleted", isDeleted)
        addProperty("lastMessageTimestamp", iso(lastActivity))
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
        addProperty("editedAt", iso(editedAt))
    }
}

/** A message; its segment is its place among the channel's messages, counted from 1. */
class Message(
    val messageId: String, val subChannel: SubChannel, val creatorId: String, val parentId: String?, val segment: Int,
    val dataType: String, var data: JsonObject, val fileId: String?, val createdAt: Instant,
) {
    var tags: List<String> = emptyList()
    var metadata: JsonElement = JsonNull.INSTANCE
    var mentionees: JsonElement = JsonArray()
    var isDeleted = false
    var childCount = 0
    var updatedAt: Instant = createdAt
    var editedAt: Instant = createdAt
    /** Reason by user id. */
    val flaggedBy = LinkedHashMap<String, String>()
    /** Members who have fetched the message. */
    val deliveredTo = mutableSetOf<String>()

    fun toJson(viewerId: String) = JsonObject().apply {
        val channel = subChannel.channel
        addProperty("messageId", messageId)
        addProperty("channelPublicId", channel.channelId)
        addProperty("channelId", channel.mid)
        addProperty("messageFeedId", subChannel.subChannelId)
        addProperty("channelType", channel.type)
        addProperty("creatorPublicId", creatorId)
        addProperty("parentId", parentId)
        addProperty("segment", segment)
        addProperty("childCount", childCount)
        addProperty("dataType", dataType)
        add("data", data.deepCopy())
        addProperty("fileId", fileId)
        metadata.takeIf { it.isJsonObject }?.let { add("metadata", it.deepCopy()) }
        add("tags", jsonArray(tags.map { JsonPrimitive(it) }))
        add("mentionees", mentionees.deepCopy())
        addProperty("isDeleted", isDeleted)
        addProperty("flagCount", flaggedBy.size)
        addProperty("isFlaggedByMe", viewerId in flaggedBy)
        add("reactions", channel.network.reactionCounts("message", messageId))
        addProperty("reactionsCount", channel.network.reactionsOn("message", messageId).size)
        add("myReactions", channel.network.myReactions("message", messageId, viewerId))
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
        addProperty("editedAt", iso(editedAt))
    }
}

/** The messages, sub-channels and pins of a network. */
class Messaging {
    val messages = LinkedHashMap<String, Message>()
    val subChannels = LinkedHashMap<String, SubChannel>()
    /** The pinned message of a channel, with who pinned it and when. */
    val pins = LinkedHashMap<Channel, Triple<Message, String, Instant>>()
}

private val messagings = WeakHashMap<Network, Messaging>()

val Network.messaging: Messaging get() = synchronized(messagings) { messagings.getOrPut(this) { Messaging() } }

private val dataTypes = setOf("text", "image", "file", "audio", "video", "custom")

/** The default sub-channel of [channel], made when first used. */
fun Messaging.defaultSubChannel(channel: Channel): SubChannel =
    subChannels.getOrPut(channel.channelId) { SubChannel(channel.channelId, channel, channel.displayName, channel.members.keys.first(), channel.createdAt) }

/** Stores a message from [creatorId] as the channel's next one. */
fun Messaging.send(
    subChannel: SubChannel, creatorId: String, dataType: String, data: JsonObject,
    messageId: String = ObjectId().toHexString(), parentId: String? = null, fileId: String? = null,
): Message {
    val channel = subChannel.channel
    channel.messageCount += 1
    val message = Message(messageId, subChannel, creatorId, parentId, channel.messageCount, dataType, data, fileId, now())
    messages[messageId] = message
    parentId?.let { messages[it]?.childCount = (messages[it]?.childCount ?: 0) + 1 }
    channel.lastActivity = message.createdAt
    channel.lastMessageAt = message.createdAt
    subChannel.messageCount += 1
    subChannel.lastMessageId = messageId
    subChannel.lastActivity = message.createdAt
    return message
}

/** Sends [count] text messages to a channel from its first member, as if they had been typed. */
fun Store.addChannelMessages(apiKey: String, channelId: String, count: Int) = edit {
    val network = network(apiKey)
    val channel = network.channels[channelId] ?: throw NoSuchElementException("no channel $channelId")
    val sender = channel.members.keys.first()
    repeat(count) {
        network.messaging.send(network.messaging.defaultSubChannel(channel), sender, "text", JsonObject().apply { addProperty("text", "message ${it + 1}") })
    }
}

/** The pinned message of [channel] as a channel carries it, or null. */
fun pinnedMessageJson(channel: Channel): JsonElement {
    val (message, pinnedBy, pinnedAt) = channel.network.messaging.pins[channel] ?: return JsonNull.INSTANCE
    return JsonObject().apply {
        addProperty("messageId", message.messageId)
        addProperty("parentId", message.parentId)
        addProperty("channelId", channel.mid)
        addProperty("channelPublicId", channel.channelId)
        addProperty("messageFeedId", message.subChannel.subChannelId)
        addProperty("segment", message.segment)
        addProperty("dataType", message.dataType)
        add("data", message.data.deepCopy())
        addProperty("creatorId", channel.network.users[message.creatorId]?.mid ?: message.creatorId)
        addProperty("creatorPublicId", message.creatorId)
        addProperty("isDeleted", message.isDeleted)
        addProperty("createdAt", iso(message.createdAt))
        addProperty("updatedAt", iso(message.updatedAt))
        addProperty("pinnedBy", pinnedBy)
        addProperty("pinnedAt", iso(pinnedAt))
    }
}

/** The messages with their sub-channels, creators and files, and the page tokens; fetching delivers them. */
private fun Call.messagesAnswer(
    messages: List<Message>, next: String? = null, previous: String? = null, subChannels: List<SubChannel> = messages.map { it.subChannel }.distinct(),
): JsonObject {
    val network = session.network
    messages.forEach { if (it.subChannel.channel.member(session.userId) != null) it.deliveredTo += session.userId }
    return JsonObject().apply {
        add("messages", jsonArray(messages.map { it.toJson(session.userId) }))
        add("messageFeeds", jsonArray(subChannels.map { it.toJson() }))
        add("users", jsonArray((messages.map { it.creatorId } + subChannels.map { it.creatorId }).distinct().mapNotNull { network.users[it]?.toJson() }))
        add("files", jsonArray(messages.mapNotNull { m -> m.fileId?.let { network.files[it]?.toJson() } }))
        add("paging", JsonObject().apply { addProperty("next", next); addProperty("previous", previous) })
    }
}

/** The sub-channel of [id] (a channel id stands for its default one), or 404 when the caller may not see it. */
private fun Call.subChannel(id: String?): SubChannel {
    val network = session.network
    val subChannel = network.messaging.subChannels[id] ?: network.channels[id]?.let { network.messaging.defaultSubChannel(it) }
    return subChannel?.takeIf { !it.isDeleted && it.channel.visibleTo(session.userId) } ?: throw notFound("message feed not found")
}

/** The message of the path, or 404 when it does not exist or the caller may not see its channel. */
private fun Call.message(): Message =
    session.network.messaging.messages[param("messageId")]?.takeIf { it.subChannel.channel.visibleTo(session.userId) }
        ?: throw notFound("message not found")

private fun Call.member(channel: Channel) = channel.member(session.userId) ?: throw forbidden("not a member of the channel")

private fun Call.option(name: String): String? = query["options[$name]"]?.firstOrNull()

/** The page of [items] from the offset token, at most `options[limit]` long, starting around [aroundIndex] on the first page. */
private fun <T> Call.pageOf(items: List<T>, aroundIndex: Int? = null, answer: (List<T>, String?, String?) -> JsonObject): JsonObject {
    val limit = option("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
    val offset = option("token")?.let { it.removePrefix("o").toIntOrNull() ?: throw badRequest("invalid token") }
        ?: aroundIndex?.let { maxOf(0, it - limit / 2) } ?: 0
    val end = minOf(items.size, offset + limit)
    return answer(items.subList(minOf(offset, items.size), end), if (end < items.size) "o$end" else null, if (offset > 0) "o${maxOf(0, offset - limit)}" else null)
}

/** The text a search matches: a text message's text or a caption. */
private fun Message.searchText(): String? =
    (data.get("text") ?: data.get("caption"))?.takeIf { it.isJsonPrimitive }?.asString

fun StandInServer.messageRoutes() {
    route("POST", "/api/v5/messages") { call ->
        val body = call.body
        val network = call.session.network
        val messaging = network.messaging
        val subChannel = call.subChannel(body.string("messageFeedId") ?: throw badRequest("messageFeedId is required"))
        call.member(subChannel.channel)
        val messageId = body.string("messageId") ?: ObjectId().toHexString()
        if (messageId in messaging.messages) throw badRequest("message $messageId already exists")
        val dataType = body.string("dataType")?.takeIf { it in dataTypes } ?: throw badRequest("dataType must be one of $dataTypes")
        val data = body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        if (dataType == "text" && data.string("text").isNullOrBlank()) throw badRequest("a text message needs a text")
        val fileId = body.string("fileId")
        if (dataType in setOf("image", "file", "audio", "video") && (fileId == null || fileId !in network.files)) throw badRequest("$dataType message needs an uploaded fileId")
        fileId?.let { data.addProperty("fileId", it) }
        val parentId = body.string("parentId")
        if (parentId != null && messaging.messages[parentId]?.subChannel != subChannel) throw badRequest("parent message not found")
        val message = messaging.send(subChannel, call.session.userId, dataType, data, messageId, parentId, fileId)
        message.tags = body.stringList("tags")
        body.get("metadata")?.let { message.metadata = it }
        body.get("mentionees")?.takeIf { it.isJsonArray }?.let { message.mentionees = it }
        call.publishMessages("message.created", listOf(message))
        call.messagesAnswer(listOf(message))
    }
    route("GET", "/api/v5/messages") { call ->
        val subChannel = call.subChannel(call.query["messageFeedId"]?.firstOrNull() ?: throw badRequest("messageFeedId is required"))
        val byParent = call.query["filterByParentId"]?.firstOrNull() == "true"
        val parentId = call.query["parentId"]?.firstOrNull()
        val isDeleted = call.query["isDeleted"]?.firstOrNull()?.toBooleanStrictOrNull()
        val tags = call.query["includeTags[]"].orEmpty()
        val excludeTags = call.query["excludeTags[]"].orEmpty()
        val dataType = call.query["dataType"]?.firstOrNull()
        val sortBy = call.option("sortBy") ?: "segmentDesc"
        if (sortBy !in setOf("segmentAsc", "segmentDesc")) throw badRequest("sortBy must be segmentAsc or segmentDesc")
        val found = call.session.network.messaging.messages.values.filter { m ->
            m.subChannel == subChannel && (!byParent || m.parentId == parentId) && (isDeleted == null || m.isDeleted == isDeleted) &&
                (tags.isEmpty() || m.tags.any { it in tags }) && m.tags.none { it in excludeTags } && (dataType == null || m.dataType == dataType)
        }.sortedBy { it.segment }.let { if (sortBy == "segmentDesc") it.reversed() else it }
        val around = call.option("around")?.let { id -> found.indexOfFirst { it.messageId == id }.takeIf { it >= 0 } ?: throw notFound("message not found") }
        call.pageOf(found, around) { items, next, previous -> call.messagesAnswer(items, next, previous) }
    }
    route("GET", "/api/v5/messages/{messageId}") { call -> call.messagesAnswer(listOf(call.message())) }
    route("PUT", "/api/v5/messages/{messageId}") { call ->
        val message = call.message()
        if (message.creatorId != call.session.userId) throw forbidden("only the sender may edit the message")
        if (message.isDeleted) throw badRequest("the message is deleted")
        val body = call.body
        body.get("data")?.takeIf { it.isJsonObject }?.asJsonObject?.let {
            if (message.dataType == "text" && it.string("text").isNullOrBlank()) throw badRequest("a text message needs a text")
            message.data = it.deepCopy()
        }
        if (body.has("tags")) message.tags = body.stringList("tags")
        body.get("metadata")?.takeIf { !it.isJsonNull }?.let { message.metadata = it }
        body.get("mentionees")?.takeIf { it.isJsonArray }?.let { message.mentionees = it }
        message.editedAt = now()
        message.updatedAt = message.editedAt
        call.publishMessages("message.updated", listOf(message))
        call.messagesAnswer(listOf(message))
    }
    route("DELETE", "/api/v5/messages/{messageId}") { call ->
        val message = call.message()
        val channel = message.subChannel.channel
        if (message.creatorId != call.session.userId && "channel-moderator" !in (channel.member(call.session.userId)?.roles ?: emptyList<String>())) {
            throw forbidden("only the sender or a moderator may delete the message")
        }
        message.isDeleted = true
        message.data = JsonObject()
        message.updatedAt = now()
        call.publishMessages("message.deleted", listOf(message))
        call.messagesAnswer(listOf(message))
    }
    route("POST", "/api/v5/messages/{messageId}/flags") { call ->
        val message = call.message()
        message.flaggedBy[call.session.userId] = call.body.string("reason") ?: throw badRequest("reason is required")
        call.publishMessages("message.flagged", listOf(message))
        call.messagesAnswer(listOf(message))
    }
    route("DELETE", "/api/v5/messages/{messageId}/flags") { call ->
        val message = call.message()
        if (message.flaggedBy.remove(call.session.userId) == null) throw badRequest("the message is not flagged by you")
        call.publishMessages("message.unflagged", listOf(message))
        call.messagesAnswer(listOf(message))
    }
    route("GET", "/api/v5/messages/{messageId}/flags") { call ->
        JsonObject().apply { addProperty("result", call.session.userId in call.message().flaggedBy) }
    }
    route("POST", "/api/v5/messages/{messageId}/pin") { call ->
        val message = call.message()
        val channel = message.subChannel.channel
        call.member(channel)
        if (message.isDeleted) throw badRequest("the message is deleted")
        call.session.network.messaging.pins[channel] = Triple(message, call.session.userId, now())
        call.publishPin("channel.messagePinned", channel)
        channelsAnswer(call, listOf(channel))
    }
    route("DELETE", "/api/v5/messages/{messageId}/pin") { call ->
        val message = call.message()
        val channel = message.subChannel.channel
        call.member(channel)
        val pins = call.session.network.messaging.pins
        if (pins[channel]?.first != message) throw badRequest("the message is not pinned")
        call.publishPin("channel.messageUnpinned", channel)
        pins.remove(channel)
        channelsAnswer(call, listOf(channel))
    }
    route("GET", "/api/v2/search/messages") { call ->
        val me = call.session.userId
        val text = call.query["query"]?.firstOrNull()?.lowercase() ?: throw badRequest("query is required")
        val exact = call.query["exactMatch"]?.firstOrNull() == "true"
        val channelId = call.query["channelId"]?.firstOrNull()
        val feedId = call.query["messageFeedId"]?.firstOrNull()
        val userIds = call.query["userIds[]"].orEmpty()
        val tags = call.query["tags[]"].orEmpty()
        val types = call.query["types[]"].orEmpty()
        val found = call.session.network.messaging.messages.values.filter { m ->
            val content = m.searchText()?.lowercase() ?: return@filter false
            !m.isDeleted && m.subChannel.channel.visibleTo(me) && (if (exact) content == text else text in content) &&
                (channelId == null || m.subChannel.channel.channelId == channelId) && (feedId == null || m.subChannel.subChannelId == feedId) &&
                (userIds.isEmpty() || m.creatorId in userIds) && (tags.isEmpty() || m.tags.any { it in tags }) && (types.isEmpty() || m.dataType in types)
        }.sortedBy { it.createdAt }.let { if ((call.query["orderBy"]?.firstOrNull() ?: "desc") == "desc") it.reversed() else it }
        call.pageOf(found) { items, next, previous -> call.messagesAnswer(items, next, previous) }
    }
    route("GET", "/api/v1/markers/messages") { call ->
        val ids = call.query["messageIds[]"].orEmpty().toSet()
        val messages = call.session.network.messaging.messages
        JsonObject().apply {
            add("contentMarkers", jsonArray(ids.mapNotNull { messages[it] }.filter { it.subChannel.channel.visibleTo(call.session.userId) }.map(::messageMarkerJson)))
        }
    }
    subChannelRoutes()
}

/** The sub-channel of the path, deleted or not, or 404 when it is gone or the caller may not see its channel. */
private fun Call.feed(): SubChannel {
    val network = session.network
    val id = param("subChannelId")
    return (network.messaging.subChannels[id] ?: network.channels[id]?.let { network.messaging.defaultSubChannel(it) })
        ?.takeIf { it.channel.visibleTo(session.userId) } ?: throw notFound("message feed not found")
}

private fun StandInServer.subChannelRoutes() {
    route("POST", "/api/v5/message-feeds/channel/{channelId}") { call ->
        val channel = call.session.network.channels[call.param("channelId")]?.takeIf { it.visibleTo(call.session.userId) } ?: throw notFound("channel not found")
        call.member(channel)
        val name = call.body.string("name")?.takeIf { it.isNotBlank() } ?: throw badRequest("name is required")
        val messaging = call.session.network.messaging
        messaging.defaultSubChannel(channel)
        val subChannel = SubChannel(ObjectId().toHexString(), channel, name, call.session.userId, now())
        messaging.subChannels[subChannel.subChannelId] = subChannel
        call.publishSubChannel("message-feed.created", subChannel)
        call.messagesAnswer(emptyList(), subChannels = listOf(subChannel))
    }
    route("GET", "/api/v5/message-feeds/channel/{channelId}") { call ->
        val channel = call.session.network.channels[call.param("channelId")]?.takeIf { it.visibleTo(call.session.userId) } ?: throw notFound("channel not found")
        val messaging = call.session.network.messaging
        messaging.defaultSubChannel(channel)
        val excludeDefault = call.query["excludeDefaultMessageFeed"]?.firstOrNull() == "true"
        val isDeleted = call.query["isDeleted"]?.firstOrNull() == "true"
        val found = messaging.subChannels.values.filter {
            it.channel == channel && it.isDeleted == isDeleted && !(excludeDefault && it.subChannelId == channel.channelId)
        }.sortedByDescending { it.lastActivity }
        call.pageOf(found) { items, next, previous -> call.messagesAnswer(emptyList(), next, previous, items) }
    }
    route("GET", "/api/v5/message-feeds/{subChannelId}") { call -> call.messagesAnswer(emptyList(), subChannels = listOf(call.feed())) }
    route("PUT", "/api/v5/message-feeds/{subChannelId}") { call ->
        val subChannel = call.feed()
        call.member(subChannel.channel)
        subChannel.name = call.body.string("name")?.takeIf { it.isNotBlank() } ?: throw badRequest("name is required")
        subChannel.editedAt = now()
        subChannel.updatedAt = subChannel.editedAt
        call.publishSubChannel("message-feed.updated", subChannel)
        call.messagesAnswer(emptyList(), subChannels = listOf(subChannel))
    }
    route("DELETE", "/api/v5/message-feeds/{subChannelId}") { call ->
        val subChannel = call.feed()
        call.member(subChannel.channel)
        if (subChannel.subChannelId == subChannel.channel.channelId) throw badRequest("the default message feed cannot be deleted")
        val messaging = call.session.network.messaging
        subChannel.isDeleted = true
        subChannel.updatedAt = now()
        call.publishSubChannel("message-feed.deleted", subChannel)
        if (call.query["permanent"]?.firstOrNull() == "true") {
            messaging.subChannels.remove(subChannel.subChannelId)
            messaging.messages.values.removeIf { it.subChannel == subChannel }
        }
        call.messagesAnswer(emptyList(), subChannels = listOf(subChannel))
    }
}
