// Part of the stand-in back end used for tests and local runs: video rooms, their moderation and recordings.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.bson.types.ObjectId
import java.time.Instant
import java.util.WeakHashMap

/**
 * A video room. No media server stands behind it: [StandInServer.addRoom] makes one and
 * [StandInServer.setRoomStatus] and [Store.moderateRoom] change it as the media and moderation services would.
 */
class Room(
    val roomId: String, val type: String, val createdBy: String, val title: String,
    val referenceType: String?, val referenceId: String?, val createdAt: Instant,
) {
    var status = "idle"
    var updatedAt: Instant = createdAt
    var isDeleted = false
    val flagLabels = JsonArray()
    val terminateLabels = JsonArray()
    val recordedUrls = mutableListOf<String>()
    val times = mutableMapOf<String, Instant>()
    /** The participants by user id, each as `{userId, onStage}`. */
    val participants = LinkedHashMap<String, JsonObject>()

    fun toJson() = JsonObject().apply {
        addProperty("roomId", roomId)
        addProperty("type", type)
        addProperty("status", status)
        addProperty("title", title)
        addProperty("referenceType", referenceType)
        addProperty("referenceId", referenceId)
        addProperty("createdBy", createdBy)
        addProperty("isDeleted", isDeleted)
        add("childRoomIds", JsonArray())
        add("participants", jsonArray(participants.values.map { it.deepCopy() }))
        if (flagLabels.size() + terminateLabels.size() > 0) {
            addProperty("moderationId", "mod-$roomId")
            add("moderation", JsonObject().apply {
                add("flagLabels", flagLabels.deepCopy())
                add("terminateLabels", terminateLabels.deepCopy())
                addProperty("updatedAt", iso(updatedAt))
            })
        }
        times.forEach { (name, time) -> addProperty(name, iso(time)) }
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

private val roomsByNetwork = WeakHashMap<Network, LinkedHashMap<String, Room>>()

val Network.rooms: LinkedHashMap<String, Room> get() = synchronized(roomsByNetwork) { roomsByNetwork.getOrPut(this) { LinkedHashMap() } }

/** Makes a room of [userId], as the app's back office would; returns its id. */
fun StandInServer.addRoom(
    apiKey: String, userId: String, title: String, type: String = "directStreaming",
    referenceType: String? = null, referenceId: String? = null,
): String = store.edit {
    val room = Room(ObjectId().toHexString(), type, userId, title, referenceType, referenceId, now())
    addApiKey(apiKey).rooms[room.roomId] = room
    room.roomId
}

/**
 * Sets the status of a room (`idle`, `live`, `ended`, `recorded`, ...), as the media server would; being
 * recorded gives it a recording, stored as a file.
 */
fun StandInServer.setRoomStatus(apiKey: String, roomId: String, status: String): Unit = store.edit {
    val network = network(apiKey)
    val room = network.rooms[roomId] ?: throw NoSuchElementException("no room $roomId")
    room.status = status
    room.updatedAt = now()
    when (status) { "live" -> "liveAt"; "ended" -> "endedAt"; "recorded" -> "recordedAt"; else -> null }?.let { room.times[it] = room.updatedAt }
    if (status == "recorded") {
        val fileId = ObjectId().toHexString()
        val file = StoredFile(fileId, "video", "$roomId-recording.mp4", "video/mp4", ByteArray(0), "public", null,
            "${url}files/$fileId/download", JsonObject(), now())
        network.files[fileId] = file
        room.recordedUrls += file.fileUrl
    }
    val event = mapOf("live" to "startBroadcasting", "ended" to "endBroadcasting", "recorded" to "recordedAvailable",
        "waitingReconnect" to "waitingReconnect", "terminated" to "terminated")[status] ?: "didUpdate"
    publishRoom(network, room, event)
}

/** Publishes `room.<eventType>` with [room] and its creator on the room's topic. */
fun Store.publishRoom(network: Network, room: Room, eventType: String) =
    publish(network, "room/${room.roomId}", "room.$eventType", JsonObject().apply {
        add("rooms", jsonArray(listOf(room.toJson())))
        add("users", jsonArray(listOfNotNull(network.users[room.createdBy]?.toJson())))
    })

/** Labels a room's content with [category] as the moderation service would; a [terminate] label ends the room. */
fun Store.moderateRoom(apiKey: String, roomId: String, category: String, threshold: Double, terminate: Boolean = false): Unit = edit {
    val room = network(apiKey).rooms[roomId] ?: throw NoSuchElementException("no room $roomId")
    val label = JsonObject().apply {
        addProperty("category", category)
        addProperty("threshold", threshold)
        addProperty("detectedAt", iso(now()))
    }
    (if (terminate) room.terminateLabels else room.flagLabels).add(label)
    if (terminate) room.status = "terminated"
    room.updatedAt = now()
    publishRoom(network(apiKey), room, if (terminate) "terminated" else "didUpdate")
}

private fun Call.roomsAnswer(rooms: List<Room>) = JsonObject().apply {
    add("rooms", jsonArray(rooms.map { it.toJson() }))
    add("roomChildren", JsonArray())
    add("roomModerations", JsonArray())
    add("users", jsonArray(rooms.map { it.createdBy }.distinct().mapNotNull { session.network.users[it]?.toJson() }))
    add("files", JsonArray())
}

private fun Call.room(): Room = session.network.rooms[param("roomId")] ?: throw notFound("room not found")

fun StandInServer.roomRoutes() {
    route("GET", "/api/v1/rooms") { call ->
        val statuses = call.query["statuses[]"].orEmpty().filter { it.isNotEmpty() }
        if (statuses.isEmpty()) throw badRequest("statuses are required")
        val types = call.query["types[]"].orEmpty().filter { it.isNotEmpty() }
        val isDeleted = call.queryValue("isDeleted")?.toBooleanStrictOrNull()
        val rooms = call.session.network.rooms.values.filter {
            it.status in statuses && (types.isEmpty() || it.type in types) && (isDeleted == null || it.isDeleted == isDeleted)
        }.let { if (call.queryValue("sortBy") == "firstCreated") it else it.reversed() } // stored in the order they were made
        val (page, paging) = call.page(rooms)
        JsonObject().apply {
            add("paging", paging)
            add("results", call.roomsAnswer(page))
        }
    }
    route("GET", "/api/v1/rooms/{roomId}") { call -> call.roomsAnswer(listOf(call.room())) }
    route("GET", "/api/v1/rooms/{roomId}/recorded-urls") { call ->
        JsonObject().apply { add("recordedUrls", jsonArray(call.room().recordedUrls.map(::JsonPrimitive))) }
    }
}
