// Part of the stand-in back end used for tests and local runs: video streams and their watch sessions.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.bson.types.ObjectId
import java.time.Instant

/**
 * A video stream. No media server stands behind it: [StandInServer.setStreamStatus] sets its
 * status as the media server would, and serves a short media file as its live feed while it is live and
 * as its recording once it is recorded.
 */
class Stream(
    val streamId: String, val userId: String, val title: String, val description: String?,
    val resolution: String?, val thumbnailFileId: String?, val createdAt: Instant,
) {
    var status = "idle"
    var updatedAt: Instant = createdAt
    /** The url of the live feed, while the stream is live. */
    var feedUrl: String? = null
    val recordings = mutableListOf<String>()

    /** Only the creator gets the url to broadcast to. */
    fun toJson(viewerId: String) = JsonObject().apply {
        addProperty("streamId", streamId)
        addProperty("title", title)
        addProperty("description", description)
        addProperty("status", status)
        addProperty("resolution", resolution)
        addProperty("thumbnailFileId", thumbnailFileId)
        addProperty("userId", userId)
        addProperty("isDeleted", false)
        addProperty("isReconnecting", false)
        add("metadata", JsonObject())
        add("watcherData", JsonObject().apply { addProperty("url", feedUrl ?: "rtmp://127.0.0.1/play/$streamId") })
        if (viewerId == userId) {
            add("broadcasterData", JsonObject().apply { addProperty("url", "rtmp://127.0.0.1/live/$streamId") })
        }
        add("recordings", jsonArray(recordings.map { url -> JsonObject().apply { addProperty("url", url) } }))
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** One reported watch session of [userId]; [report] is the session as last sent. */
class WatchSession(val userId: String, val streamId: String, val report: JsonObject)

/**
 * Sets the status of a stream (`idle`, `live`, `ended`, `recorded`), as the media server would: going
 * live gives it a live feed of [seconds], and being recorded a recording of that length.
 */
fun StandInServer.setStreamStatus(apiKey: String, streamId: String, status: String, seconds: Int = 3) {
    val event = store.edit {
        val network = network(apiKey)
        val stream = network.streams[streamId] ?: throw NoSuchElementException("no stream $streamId")
        fun media(name: String): String {
            val fileId = ObjectId().toHexString()
            val file = StoredFile(fileId, "video", name, "video/x-matroska", matroska(seconds), "public", null,
                "${url}files/$fileId/download", JsonObject(), now())
            network.files[fileId] = file
            return file.fileUrl
        }
        stream.status = status
        stream.updatedAt = now()
        stream.feedUrl = if (status == "live") media("$streamId-live.mkv") else null
        if (status == "recorded") stream.recordings += media("$streamId-recording.mkv")
        streamEvent(stream, network.users[stream.userId])
    }
    emitSocket(apiKey, if (status == "live") "v3.video-streaming.didStart" else "v3.video-streaming.didStop", event)
    val eventType = when (status) { "live" -> "didStart"; "recorded" -> "didRecord"; else -> "didStop" }
    store.publish(store.network(apiKey), "video-streaming/$streamId", "video-streaming.$eventType", event)
}

/** Publishes [eventType] (`video-streaming.<eventType>`) with [stream] and its creator on the stream's topic. */
fun Store.publishStream(network: Network, stream: Stream, eventType: String) =
    publish(network, "video-streaming/${stream.streamId}", "video-streaming.$eventType", streamEvent(stream, network.users[stream.userId]))

/**
 * A Matroska file of [seconds] that holds one subtitle line: the smallest media a player plays in
 * real time without an audio or video decoder.
 */
private fun matroska(seconds: Int): ByteArray {
    fun size(n: Int) = byteArrayOf(0x10, (n shr 16).toByte(), (n shr 8).toByte(), n.toByte())
    fun element(id: Long, vararg data: ByteArray): ByteArray {
        val body = data.fold(ByteArray(0)) { a, b -> a + b }
        val idBytes = java.math.BigInteger.valueOf(id).toByteArray().dropWhile { it == 0.toByte() }.toByteArray()
        return idBytes + size(body.size) + body
    }
    fun uint(id: Long, value: Long) = element(id, java.nio.ByteBuffer.allocate(8).putLong(value).array())
    fun text(id: Long, value: String) = element(id, value.toByteArray())
    val ms = seconds * 1000L
    return element(0x1A45DFA3, text(0x4282, "matroska"), uint(0x4287, 4), uint(0x4285, 2)) +
        element(0x18538067,
            element(0x1549A966, uint(0x2AD7B1, 1_000_000), element(0x4489, java.nio.ByteBuffer.allocate(8).putDouble(ms.toDouble()).array())),
            element(0x1654AE6B, element(0xAE, uint(0xD7, 1), uint(0x73C5, 1), uint(0x83, 0x11), text(0x86, "S_TEXT/UTF8"))),
            element(0x1F43B675, uint(0xE7, 0),
                element(0xA0, element(0xA1, byteArrayOf(0x81.toByte(), 0, 0, 0) + "live".toByteArray()), uint(0x9B, ms))),
        )
}

/** The reported watch sessions of a stream. */
fun Store.watchSessions(apiKey: String, streamId: String): List<WatchSession> =
    edit { network(apiKey).watchSessions.values.filter { it.streamId == streamId } }

/** A stream event as the socket tells it: the stream seen by no particular viewer, with its creator. */
private fun streamEvent(stream: Stream, user: User?) = JsonObject().apply {
    add("videoStreamings", jsonArray(listOf(stream.toJson(""))))
    add("users", jsonArray(listOfNotNull(user?.toJson())))
    add("files", JsonArray())
}

private fun Call.streamsAnswer(stream: Stream) = JsonObject().apply {
    add("videoStreamings", jsonArray(listOf(stream.toJson(session.userId))))
    add("users", jsonArray(listOfNotNull(session.network.users[stream.userId]?.toJson())))
    add("files", session.network.filesOf(listOf(stream.thumbnailFileId)))
}

private fun Call.stream(): Stream = session.network.streams[param("streamId")] ?: throw notFound("stream not found")

fun StandInServer.streamRoutes() {
    route("POST", "/api/v3/video-streaming") { call ->
        val body = call.body
        val title = body.string("title")?.takeIf { it.isNotBlank() } ?: throw badRequest("title is required")
        val stream = Stream(
            ObjectId().toHexString(), call.session.userId, title, body.string("description"),
            body.string("resolution"), body.string("thumbnailFileId"), now(),
        )
        call.session.network.streams[stream.streamId] = stream
        call.streamsAnswer(stream)
    }
    route("GET", "/api/v3/video-streaming") { call ->
        val statuses = call.query["statuses[]"].orEmpty()
        if (statuses.isEmpty()) throw badRequest("statuses are required")
        val streams = call.session.network.streams.values.filter { it.status in statuses }.sortedByDescending { it.createdAt }
        val (page, paging) = call.page(streams)
        JsonObject().apply {
            add("paging", paging)
            add("results", JsonObject().apply {
                add("videoStreamings", jsonArray(page.map { it.toJson(call.session.userId) }))
                add("users", jsonArray(page.map { it.userId }.distinct().mapNotNull { call.session.network.users[it]?.toJson() }))
                add("files", call.session.network.filesOf(page.map { it.thumbnailFileId }))
            })
        }
    }
    route("GET", "/api/v3/video-streaming/{streamId}") { call -> call.streamsAnswer(call.stream()) }
    route("POST", "/api/v3/video-streaming/{streamId}/dispose") { call ->
        val stream = call.stream()
        if (stream.userId != call.session.userId) throw forbidden("only the creator may end the stream")
        stream.status = "ended"
        stream.feedUrl = null
        stream.updatedAt = now()
        call.emitSocket("v3.video-streaming.didStop", streamEvent(stream, call.session.network.users[stream.userId]))
        call.store.publishStream(call.session.network, stream, "didStop")
        call.streamsAnswer(stream)
    }
    route("POST", "/api/v3/video-streaming/sessions") { call ->
        val network = call.session.network
        val sessions = call.body.get("sessions")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: throw badRequest("sessions must be an array")
        val reports = sessions.map { element ->
            val report = element.takeIf { it.isJsonObject }?.asJsonObject ?: throw badRequest("a session must be an object")
            val sessionId = report.string("sessionId")?.takeIf { it.isNotBlank() } ?: throw badRequest("sessionId is required")
            val streamId = report.string("streamId") ?: throw badRequest("streamId is required")
            if (streamId !in network.streams) throw badRequest("no stream $streamId")
            val watched = report.get("watchSeconds")
            if (watched == null || !watched.isJsonPrimitive || !watched.asJsonPrimitive.isNumber || watched.asLong < 0) {
                throw badRequest("watchSeconds must be a number of seconds")
            }
            val earlier = network.watchSessions[sessionId]
            if (earlier != null && earlier.userId != call.session.userId) throw forbidden("the session is of another user")
            sessionId to WatchSession(call.session.userId, streamId, report.deepCopy())
        }
        network.watchSessions.putAll(reports)
        JsonObject().apply { addProperty("success", true) }
    }
}
