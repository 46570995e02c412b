// Part of the stand-in back end used for tests and local runs: what happens live in rooms and streams
// (participants, co-host invitations, live reactions, stream moderation and viewer bans), told on
// their MQTT topics.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.WeakHashMap

/** The open co-host invitation of each room, by invited user id. */
private val cohostInvitations = WeakHashMap<Room, MutableSet<String>>()

/** The viewers banned from each stream. */
private val streamBans = WeakHashMap<Stream, MutableSet<String>>()

private fun Network.room(roomId: String) = rooms[roomId] ?: throw NoSuchElementException("no room $roomId")

/**
 * [userId] joins or leaves room [roomId], or its stage, as the media server tells: [change] is
 * `joined`, `left`, `removed`, `stageJoined`, `stageLeft` or `stageRemoved`; only a participant
 * joins the stage.
 */
fun StandInServer.changeRoomParticipant(apiKey: String, roomId: String, userId: String, change: String): Unit = store.edit {
    val network = network(apiKey)
    val room = network.room(roomId)
    val participant = room.participants[userId]
    when (change) {
        "joined" -> room.participants[userId] = JsonObject().apply { addProperty("userId", userId); addProperty("onStage", false) }
        "left", "removed" -> room.participants.remove(userId) ?: throw IllegalStateException("$userId is not in the room")
        "stageJoined", "stageLeft", "stageRemoved" ->
            (participant ?: throw IllegalStateException("$userId is not in the room")).addProperty("onStage", change == "stageJoined")
        else -> throw IllegalArgumentException("unknown change $change")
    }
    room.updatedAt = now()
    publishRoom(network, room, "participant" + change.replaceFirstChar(Char::uppercase))
}

/**
 * The host of room [roomId] invites [userId] to co-host (`invite`) or takes the invitation back
 * (`cancel`), or [userId] answers it (`accept`, `reject`); an accepted co-host is on the stage.
 */
fun StandInServer.changeCohostInvitation(apiKey: String, roomId: String, userId: String, action: String): Unit = store.edit {
    val network = network(apiKey)
    val room = network.room(roomId)
    val invited = synchronized(cohostInvitations) { cohostInvitations.getOrPut(room) { mutableSetOf() } }
    if (action == "invite") {
        check(invited.add(userId)) { "$userId is invited already" }
    } else {
        check(invited.remove(userId)) { "$userId is not invited" }
        if (action == "accept") {
            room.participants[userId] = JsonObject().apply { addProperty("userId", userId); addProperty("onStage", true) }
        } else require(action == "cancel" || action == "reject") { "unknown action $action" }
    }
    room.updatedAt = now()
    val suffix = if (action == "invite") "" else action.replaceFirstChar(Char::uppercase)
    publishRoom(network, room, "didCohostInvite$suffix")
}

/**
 * Flags the content of stream [streamId] as the moderation service would, or terminates it, which
 * ends its broadcast.
 */
fun StandInServer.moderateStream(apiKey: String, streamId: String, terminate: Boolean = false): Unit = store.edit {
    val network = network(apiKey)
    val stream = network.streams[streamId] ?: throw NoSuchElementException("no stream $streamId")
    if (terminate) {
        stream.status = "ended"
        stream.feedUrl = null
    }
    stream.updatedAt = now()
    publishStream(network, stream, if (terminate) "didTerminate" else "didFlag")
}

/** Bans [userId] from watching stream [streamId], or lifts the ban, as the stream's moderator would. */
fun StandInServer.banStreamViewer(apiKey: String, streamId: String, userId: String, banned: Boolean = true): Unit = store.edit {
    val network = network(apiKey)
    val stream = network.streams[streamId] ?: throw NoSuchElementException("no stream $streamId")
    val bans = synchronized(streamBans) { streamBans.getOrPut(stream) { mutableSetOf() } }
    check(if (banned) bans.add(userId) else bans.remove(userId)) { "$userId is ${if (banned) "banned" else "not banned"} already" }
    stream.updatedAt = now()
    publish(network, "video-streaming/$streamId", "video-streaming.viewerDid${if (banned) "Ban" else "Unban"}", JsonObject().apply {
        add("videoStreamings", jsonArray(listOf(stream.toJson(""))))
        add("users", jsonArray(listOf(stream.userId, userId).distinct().mapNotNull { network.users[it]?.toJson() }))
        add("files", JsonArray())
    })
}

fun StandInServer.liveReactionRoutes() {
    /**
     * The caller's live reactions on a live room, or on the post that carries it, told to the room's
     * viewers as one `room.liveReactionCreated` event.
     */
    route("POST", "/api/v1/rooms/{roomId}/live-reactions") { call ->
        val room = call.session.network.rooms[call.param("roomId")] ?: throw notFound("room not found")
        if (room.status != "live") throw badRequest("the room is not live")
        val sent = call.body.get("reactions")?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 }?.asJsonArray
            ?: throw badRequest("reactions must be a non-empty array")
        val reactions = sent.map { element ->
            val reaction = element.takeIf { it.isJsonObject }?.asJsonObject ?: throw badRequest("a reaction must be an object")
            val type = reaction.string("referenceType")
            val id = reaction.string("referenceId")
            val onRoom = type == "room" && id == room.roomId
            val onPost = type == "post" && room.referenceType == "post" && id == room.referenceId
            if (!onRoom && !onPost) throw badRequest("a reaction must refer to the room or its post")
            val name = reaction.string("reactionName")?.takeIf { it.isNotBlank() } ?: throw badRequest("reactionName is required")
            JsonObject().apply {
                addProperty("referenceType", type)
                addProperty("referenceId", id)
                addProperty("reactionName", name)
                addProperty("userId", call.session.userId)
                addProperty("occurredAt", reaction.string("occurredAt") ?: iso(now()))
            }
        }
        call.publish("room/${room.roomId}", "room.liveReactionCreated", JsonObject().apply { add("reactions", jsonArray(reactions)) })
        JsonObject().apply { addProperty("success", true) }
    }
}
