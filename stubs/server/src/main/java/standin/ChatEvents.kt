// Part of the stand-in back end used for tests and local runs: the live events of chat. Messages and
// their read counts go out on their sub-channel's path, channel moderation, pins, sub-channels and
// read positions on the channel's topic, and a user's whole marker sync on the user's topic.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** The topic of [channel]'s own events. */
private fun channelTopic(channel: Channel) = "channel/${channel.channelId}"

/** The topic of [subChannel]'s messages: its path under the network. */
private fun subChannelTopic(subChannel: SubChannel) = "chat/${subChannel.channel.channelId}/${subChannel.subChannelId}"

/** A message's read and delivered counts, as its marker carries them. */
fun messageMarkerJson(m: Message): JsonObject {
    val members = m.subChannel.channel.members.values.filter { it.membership == "member" }
    return JsonObject().apply {
        addProperty("contentId", m.messageId)
        addProperty("readCount", members.count { it.readToSegment >= m.segment || it.userId == m.creatorId })
        addProperty("deliveredCount", members.count { it.userId in m.deliveredTo || it.userId == m.creatorId })
    }
}

/**
 * Publishes [eventType] for [messages] on their sub-channels, as any member sees them (no viewer's
 * own flags or reactions); [reactor], when given, is the reaction the event is about.
 */
fun Call.publishMessages(eventType: String, messages: List<Message>, reactor: Reaction? = null) {
    val network = session.network
    messages.groupBy { it.subChannel }.forEach { (subChannel, sent) ->
        publish(subChannelTopic(subChannel), eventType, JsonObject().apply {
            add("messages", jsonArray(sent.map { m ->
                m.toJson("").apply { remove("myReactions"); reactor?.let { add("reactors", jsonArray(listOf(it.toJson()))) } }
            }))
            add("messageFeeds", jsonArray(listOf(subChannel.toJson())))
            add("users", jsonArray(sent.map { it.creatorId }.distinct().mapNotNull { network.users[it]?.toJson() }))
            add("files", jsonArray(sent.mapNotNull { m -> m.fileId?.let { network.files[it]?.toJson() } }))
        })
    }
}

/** Publishes [eventType] for [reaction] when it is on a message. */
fun Call.publishMessageReaction(eventType: String, reaction: Reaction) {
    if (reaction.referenceType != "message") return
    session.network.messaging.messages[reaction.referenceId]?.let { publishMessages(eventType, listOf(it), reaction) }
}

/** Publishes [eventType] for [subChannel] on its channel's topic. */
fun Call.publishSubChannel(eventType: String, subChannel: SubChannel) =
    publish(channelTopic(subChannel.channel), eventType, JsonObject().apply {
        add("messageFeeds", jsonArray(listOf(subChannel.toJson())))
        add("users", jsonArray(listOfNotNull(session.network.users[subChannel.creatorId]?.toJson())))
        add("files", jsonArray(emptyList()))
    })

/** Publishes [eventType] for [channel] with the memberships of [members], for a moderation step. */
fun Call.publishMembers(eventType: String, channel: Channel, members: List<ChannelMember>) =
    publish(channelTopic(channel), eventType, JsonObject().apply {
        add("channels", jsonArray(listOf(channel.toJson(session.userId))))
        add("channelUsers", jsonArray(members.map { it.toJson(channel.channelId) }))
        add("users", jsonArray(members.mapNotNull { session.network.users[it.userId]?.toJson() }))
        add("files", jsonArray(emptyList()))
    })

/** Publishes [eventType] for [role] given to or taken from [members] of [channel]. */
fun Call.publishRole(eventType: String, channel: Channel, role: String, members: List<ChannelMember>) =
    publish(channelTopic(channel), eventType, JsonObject().apply {
        addProperty("channelId", channel.channelId)
        addProperty("setterId", session.userId)
        add("roles", jsonArray(listOf(JsonPrimitive(role))))
        add("users", jsonArray(members.map { m ->
            JsonObject().apply {
                addProperty("userId", m.userId)
                add("roles", jsonArray(m.roles.map { JsonPrimitive(it) }))
                add("permissions", permissionsOf(m.roles))
            }
        }))
    })

/** Publishes [eventType] for the pin of [channel] now, with its message's creator; call before an unpin. */
fun Call.publishPin(eventType: String, channel: Channel) {
    val message = session.network.messaging.pins[channel]?.first ?: return
    publish(channelTopic(channel), eventType, JsonObject().apply {
        addProperty("channelId", channel.channelId)
        add("pinnedMessage", pinnedMessageJson(channel))
        add("users", jsonArray(listOfNotNull(session.network.users[message.creatorId]?.toJson())))
        add("files", jsonArray(emptyList()))
    })
}

/**
 * Publishes that the caller read [channel] from segment [from] on: its read position on the channel's
 * topic, and the new read counts of the messages read on their sub-channels.
 */
fun Call.publishRead(channel: Channel, from: Int) {
    val member = channel.members[session.userId] ?: return
    if (member.readToSegment <= from) return
    publish(channelTopic(channel), "marker.updated", JsonObject().apply {
        addProperty("userId", session.userId)
        add("channelMarkers", jsonArray(listOf(JsonObject().apply {
            addProperty("entityId", channel.mid)
            addProperty("readToSegment", member.readToSegment)
            addProperty("lastMentionedSegment", member.lastMentionedSegment)
        })))
    })
    session.network.messaging.messages.values
        .filter { it.subChannel.channel == channel && it.segment in (from + 1)..member.readToSegment }
        .groupBy { it.subChannel }
        .forEach { (subChannel, read) ->
            publish(subChannelTopic(subChannel), "marker.marked-message", JsonObject().apply {
                add("contentMarkers", jsonArray(read.map(::messageMarkerJson)))
            })
        }
}

/** Publishes on the caller's topic that its markers changed as a whole, so its clients fetch them again. */
fun Call.publishUserSync() = publish("user/${session.userId}", "marker.user-sync", JsonObject().apply {
    addProperty("userId", session.userId)
})
