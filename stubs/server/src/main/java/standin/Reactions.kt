// Part of the stand-in back end used for tests and local runs: users' reactions on messages, posts
// and comments, counted on the objects they refer to.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.bson.types.ObjectId
import java.time.Instant
import java.util.WeakHashMap

class Reaction(val referenceType: String, val referenceId: String, val reactionName: String, val userId: String, val createdAt: Instant) {
    val reactionId: String = ObjectId().toHexString()

    fun toJson() = JsonObject().apply {
        addProperty("reactionId", reactionId)
        addProperty("referenceType", referenceType)
        addProperty("referenceId", referenceId)
        addProperty("reactionName", reactionName)
        addProperty("userId", userId)
        addProperty("createdAt", iso(createdAt))
    }
}

private val reactionStores = WeakHashMap<Network, MutableList<Reaction>>()

/** A network's reactions, oldest first. */
val Network.reactions: MutableList<Reaction> get() = synchronized(reactionStores) { reactionStores.getOrPut(this) { mutableListOf() } }

fun Network.reactionsOn(referenceType: String, referenceId: String): List<Reaction> =
    reactions.filter { it.referenceType == referenceType && it.referenceId == referenceId }

/** Reaction name to count, as a message, post or comment carries it. */
fun Network.reactionCounts(referenceType: String, referenceId: String): JsonObject = JsonObject().apply {
    reactionsOn(referenceType, referenceId).groupingBy { it.reactionName }.eachCount().forEach { (name, count) -> addProperty(name, count) }
}

fun Network.myReactions(referenceType: String, referenceId: String, userId: String): JsonElement =
    jsonArray(reactionsOn(referenceType, referenceId).filter { it.userId == userId }.map { JsonPrimitive(it.reactionName) })

/**
 * Per reference type, the check that a reference exists and the caller may see it (404 otherwise);
 * the route file of another type adds its own.
 */
val reactionReferences: MutableMap<String, (Call, String) -> Unit> = mutableMapOf(
    "message" to { call, id ->
        call.session.network.messaging.messages[id]?.takeIf { it.subChannel.channel.visibleTo(call.session.userId) } ?: throw notFound("message not found")
    },
    "post" to { call, id -> call.session.network.posts.posts[id]?.takeIf { !it.isDeleted } ?: throw notFound("post not found") },
)

/** The reference type and id of [source] (body or query), checked. */
private fun Call.reference(source: (String) -> String?): Pair<String, String> {
    val type = source("referenceType") ?: throw badRequest("referenceType is required")
    val id = source("referenceId")?.takeIf { it.isNotBlank() } ?: throw badRequest("referenceId is required")
    (reactionReferences[type] ?: throw badRequest("unknown referenceType: $type"))(this, id)
    return type to id
}

private fun Call.reactionsAnswer(reactions: List<Reaction>, next: String? = null, previous: String? = null) = JsonObject().apply {
    add("reactions", jsonArray(reactions.map { it.toJson() }))
    add("users", jsonArray(reactions.map { it.userId }.distinct().mapNotNull { session.network.users[it]?.toJson() }))
    add("paging", JsonObject().apply { addProperty("next", next); addProperty("previous", previous) })
}

/** Keeps a post's own count, which ranks the feeds, in step with its reactions. */
private fun Network.recount(referenceType: String, referenceId: String) {
    if (referenceType == "post") posts.posts[referenceId]?.reactionsCount = reactionsOn(referenceType, referenceId).size
}

fun StandInServer.reactionRoutes() {
    route("POST", "/api/v2/reactions") { call ->
        val body = call.body
        val (type, id) = call.reference { body.get(it)?.takeIf { v -> v.isJsonPrimitive }?.asString }
        val name = body.get("reactionName")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } ?: throw badRequest("reactionName is required")
        val network = call.session.network
        if (network.reactionsOn(type, id).any { it.userId == call.session.userId && it.reactionName == name }) throw badRequest("reaction already added")
        val reaction = Reaction(type, id, name, call.session.userId, now())
        network.reactions += reaction
        network.recount(type, id)
        call.publishReaction(reaction, added = true)
        call.reactionsAnswer(listOf(reaction))
    }
    route("DELETE", "/api/v2/reactions") { call ->
        val (type, id) = call.reference { call.query[it]?.firstOrNull() }
        val name = call.query["reactionName"]?.firstOrNull()
        val network = call.session.network
        val reaction = network.reactions.firstOrNull { it.referenceType == type && it.referenceId == id && it.userId == call.session.userId && it.reactionName == name }
            ?: throw notFound("reaction not found")
        network.reactions -= reaction
        network.recount(type, id)
        call.publishReaction(reaction, added = false)
        JsonObject().apply { addProperty("success", true) }
    }
    route("GET", "/api/v3/reactions") { call ->
        val (type, id) = call.reference { call.query[it]?.firstOrNull() }
        val name = call.query["reactionName"]?.firstOrNull()?.takeIf { it.isNotEmpty() }
        val listed = call.session.network.reactionsOn(type, id).filter { name == null || it.reactionName == name }.reversed()
        call.page(listed) { page, next, previous -> call.reactionsAnswer(page, next, previous) }
    }
}
