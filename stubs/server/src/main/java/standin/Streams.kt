// Part of the stand-in back end used for tests and local runs: video streams and their watch sessions.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.bson.types.ObjectId
import java.time.Instant

/**
 * A video stream. No media server stands behind it: the urls are where one would take and serve
 * the broadcast, and [status] changes by [Store.setStreamStatus] as the media server would set it.
 */
class Stream(
    val streamId: String, val userId: String, val title: String, val description: String?,
    val resolution: String?, val thumbnailFileId: String?, val createdAt: Instant,
) {
    var status = "idle"
    var updatedAt: Instant = createdAt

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
        add("watcherData", JsonObject().apply { addProperty("url", "rtmp://127.0.0.1/play/$streamId") })
        if (viewerId == userId) {
            add("broadcasterData", JsonObject().apply { addProperty("url", "rtmp://127.0.0.1/live/$streamId") })
        }
        add("recordings", JsonArray())
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** One reported watch session of [userId]; [report] is the session as last sent. */
class WatchSession(val userId: String, val streamId: String, val report: JsonObject)

/** Sets the status of a stream (`idle`, `live`, `ended`, ...), as the media server would. */
fun Store.setStreamStatus(apiKey: String, streamId: String, status: String) = edit {
    val stream = network(apiKey).streams[streamId] ?: throw NoSuchElementException("no stream $streamId")
    stream.status = status
    stream.updatedAt = now()
}

/** The reported watch sessions of a stream. */
fun Store.watchSessions(apiKey: String, streamId: String): List<WatchSession> =
    edit { network(apiKey).watchSessions.values.filter { it.streamId == streamId } }

private fun Call.streamsAnswer(stream: Stream) = JsonObject().apply {
    add("videoStreamings", jsonArray(listOf(stream.toJson(session.userId))))
    add("users", jsonArray(listOfNotNull(session.network.users[stream.userId]?.toJson())))
    add("files", JsonArray())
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
    route("GET", "/api/v3/video-streaming/{streamId}") { call -> call.streamsAnswer(call.stream()) }
    route("POST", "/api/v3/video-streaming/{streamId}/dispose") { call ->
        val stream = call.stream()
        if (stream.userId != call.session.userId) throw forbidden("only the creator may end the stream")
        stream.status = "ended"
        stream.updatedAt = now()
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
