// Part of the stand-in back end used for tests and local runs: events and the users' RSVPs to them.
package standin

import com.google.gson.JsonObject
import org.bson.types.ObjectId
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap

private val rsvpStatuses = setOf("going", "interested", "not_going")

class EventRsvp(val rsvpId: String, val eventId: String, val userId: String, var status: String, val createdAt: Instant) {
    var updatedAt: Instant = createdAt

    fun toJson(network: Network) = JsonObject().apply {
        addProperty("rsvpId", rsvpId)
        addProperty("eventId", eventId)
        addProperty("userId", userId)
        addProperty("status", status)
        addProperty("path", "${network.id}/social/event/$eventId/rsvp/$rsvpId")
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

class Event(val network: Network, val eventId: String, val userId: String, val title: String, val startTime: Instant, val createdAt: Instant) {
    var description = ""
    var type = "virtual"
    var status = "scheduled"
    var originType = "user"
    var originId = userId
    var location: String? = null
    var postId: String? = null
    var updatedAt: Instant = createdAt
    val rsvps = LinkedHashMap<String, EventRsvp>()

    fun toJson() = JsonObject().apply {
        addProperty("publicId", eventId)
        addProperty("eventId", eventId)
        addProperty("title", title)
        addProperty("description", description)
        addProperty("type", type)
        addProperty("status", status)
        addProperty("startTime", iso(startTime))
        addProperty("originType", originType)
        addProperty("originId", originId)
        addProperty("isOriginPublic", true)
        addProperty("userId", userId)
        addProperty("postId", postId)
        addProperty("rsvpCount", rsvps.values.count { it.status == "going" })
        addProperty("interestedCount", rsvps.values.count { it.status == "interested" })
        addProperty("isLocationVisible", location != null)
        addProperty("location", location)
        addProperty("path", "${network.id}/social/event/$eventId")
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

private val eventsByNetwork: MutableMap<Network, LinkedHashMap<String, Event>> = Collections.synchronizedMap(WeakHashMap())

val Network.events: LinkedHashMap<String, Event> get() = eventsByNetwork.getOrPut(this) { LinkedHashMap() }

/** Adds an event of [userId], as the events console would, and returns its id. */
fun Store.addEvent(apiKey: String, userId: String, title: String, startTime: Instant, type: String = "virtual", status: String = "scheduled"): String = edit {
    val network = addApiKey(apiKey)
    val event = Event(network, ObjectId().toHexString(), userId, title, startTime, now()).also { it.type = type; it.status = status }
    network.events[event.eventId] = event
    event.eventId
}

private fun Call.eventsAnswer(events: List<Event>, next: String? = null, previous: String? = null) = JsonObject().apply {
    add("events", jsonArray(events.map { it.toJson() }))
    add("users", jsonArray(events.map { it.userId }.distinct().mapNotNull { session.network.users[it]?.toJson() }))
    add("files", jsonArray(emptyList()))
    add("paging", JsonObject().apply { addProperty("next", next); addProperty("previous", previous) })
}

private fun Call.rsvpsAnswer(event: Event, rsvps: List<EventRsvp>, next: String? = null, previous: String? = null) = eventsAnswer(listOf(event), next, previous).apply {
    add("rsvps", jsonArray(rsvps.map { it.toJson(session.network) }))
    add("users", jsonArray((rsvps.map { it.userId } + event.userId).distinct().mapNotNull { session.network.users[it]?.toJson() }))
}

/** The event of the path, or 404. */
private fun Call.event(): Event = session.network.events[param("eventId")] ?: throw notFound("event not found")

/** The RSVP status of the body, or 400 when it is not one of [rsvpStatuses]. */
private fun Call.rsvpStatus(): String = body.string("status")?.takeIf { it in rsvpStatuses } ?: throw badRequest("status must be one of $rsvpStatuses")

fun StandInServer.eventRoutes() {
    route("GET", "/api/v1/events/me") { call ->
        val me = call.session.userId
        val status = call.queryValue("status")
        val events = call.session.network.events.values.filter { e -> e.rsvps[me]?.let { status == null || it.status == status } == true }
            .sortedBy { it.startTime }
        call.page(events) { items, next, previous -> call.eventsAnswer(items, next, previous) }
    }
    route("GET", "/api/v1/events") { call ->
        val me = call.session.userId
        val sortBy = call.queryValue("sortBy") ?: "startTime"
        val orderBy = call.queryValue("orderBy") ?: "asc"
        if (sortBy !in setOf("startTime", "createdAt") || orderBy !in setOf("asc", "desc")) throw badRequest("sortBy must be startTime or createdAt, orderBy asc or desc")
        val filters = listOf("originType", "originId", "userId", "status", "type").mapNotNull { name -> call.queryValue(name)?.let { name to it } }
        val onlyAttendee = call.queryValue("onlyAttendee") == "true"
        val excludeOwn = call.queryValue("excludeOwnEvents") == "true"
        val events = call.session.network.events.values.filter { e ->
            val json = e.toJson()
            filters.all { (name, value) -> json.string(name) == value } &&
                (!onlyAttendee || e.rsvps[me]?.status == "going") && (!excludeOwn || e.userId != me)
        }.sortedBy { if (sortBy == "startTime") it.startTime else it.createdAt }.let { if (orderBy == "desc") it.reversed() else it }
        call.page(events) { items, next, previous -> call.eventsAnswer(items, next, previous) }
    }
    route("GET", "/api/v1/events/{eventId}") { call -> call.eventsAnswer(listOf(call.event())) }
    route("POST", "/api/v1/events/{eventId}/rsvp") { call ->
        val event = call.event()
        val status = call.rsvpStatus()
        if (call.session.userId in event.rsvps) throw badRequest("already responded to the event")
        val rsvp = EventRsvp(ObjectId().toHexString(), event.eventId, call.session.userId, status, now())
        event.rsvps[rsvp.userId] = rsvp
        event.updatedAt = now()
        call.rsvpsAnswer(event, listOf(rsvp))
    }
    route("PUT", "/api/v1/events/{eventId}/rsvp") { call ->
        val event = call.event()
        val status = call.rsvpStatus()
        val rsvp = event.rsvps[call.session.userId] ?: throw notFound("no response to the event")
        rsvp.status = status
        rsvp.updatedAt = now()
        event.updatedAt = now()
        call.rsvpsAnswer(event, listOf(rsvp))
    }
    route("GET", "/api/v1/events/{eventId}/rsvp/me") { call ->
        val event = call.event()
        call.rsvpsAnswer(event, listOf(event.rsvps[call.session.userId] ?: throw notFound("no response to the event")))
    }
    route("GET", "/api/v1/events/{eventId}/rsvp") { call ->
        val event = call.event()
        val status = call.queryValue("status")
        val rsvps = event.rsvps.values.filter { status == null || it.status == status }.sortedBy { it.createdAt }
        call.page(rsvps) { items, next, previous -> call.rsvpsAnswer(event, items, next, previous) }
    }
}
