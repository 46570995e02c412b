// Part of the stand-in back end used for tests and local runs: user queries and user flags.
package standin

import com.google.gson.JsonObject
import java.time.Instant

/** A flag that [reporter] put on a user. */
class UserFlag(val reporter: String, val reportType: String?, val reason: String?, val comment: String?, val createdAt: Instant)

/** Stores a user of [apiKey]'s network, as its first login would. */
fun Store.addUser(apiKey: String, userId: String, displayName: String = userId): User = edit {
    val network = network(apiKey)
    network.users.getOrPut(userId) { User(network, userId, displayName, "signed-in", now()) }
}

/** The query value [name], or null when absent or empty. */
fun Call.queryValue(name: String): String? = query[name]?.firstOrNull()?.takeIf { it.isNotEmpty() }

/**
 * The page of [items] that `options[limit]` (default 20) and `options[token]` (an offset the
 * previous page gave) name, with the tokens of the pages after and before it.
 */
fun <T> Call.page(items: List<T>): Pair<List<T>, JsonObject> {
    val limit = queryValue("options[limit]")?.let { it.toIntOrNull()?.takeIf { n -> n > 0 } ?: throw badRequest("options[limit] must be a positive number") } ?: 20
    val offset = queryValue("options[token]")?.let { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: throw badRequest("invalid token") } ?: 0
    val tokens = JsonObject().apply {
        addProperty("next", if (offset + limit < items.size) (offset + limit).toString() else null)
        addProperty("previous", if (offset > 0) maxOf(0, offset - limit).toString() else null)
    }
    return items.drop(offset).take(limit) to tokens
}

/** The user [userId] of the caller's network, or 404. */
fun Call.user(userId: String): User = session.network.users[userId] ?: throw notFound("user $userId not found")

/** Whether [keyword] starts [text] or one of its words ([partial]: appears anywhere in it), ignoring case. */
private fun matches(text: String?, keyword: String, partial: Boolean): Boolean {
    if (text == null) return false
    if (partial) return text.contains(keyword, ignoreCase = true)
    return text.split(Regex("\\s+")).any { it.startsWith(keyword, ignoreCase = true) } || text.startsWith(keyword, ignoreCase = true)
}

private fun flagJson(flag: UserFlag) = JsonObject().apply {
    addProperty("reportType", flag.reportType)
    addProperty("reason", flag.reason)
    addProperty("comment", flag.comment)
    addProperty("createdAt", iso(flag.createdAt))
}

fun StandInServer.userRoutes() {
    route("GET", "/api/v3/users") { call ->
        val keyword = call.queryValue("keyword")
        val partial = when (call.queryValue("matchType")) {
            null, "default" -> false
            "partial" -> true
            else -> throw badRequest("matchType must be default or partial")
        }
        val searchBy = call.query["searchBy[]"].orEmpty().ifEmpty { listOf("displayName") }
        searchBy.forEach { if (it !in setOf("displayName", "userId", "profileHandle")) throw badRequest("cannot search by $it") }
        val users = call.session.network.users.values.filter { !it.isDeleted }.filter { user ->
            keyword == null || searchBy.any { field ->
                matches(if (field == "userId") user.userId else if (field == "displayName") user.displayName else null, keyword, partial)
            }
        }
        val sorted = when (call.queryValue("sortBy") ?: "displayName") {
            "displayName" -> users.sortedWith(compareBy({ it.displayName?.lowercase() ?: "\uffff" }, { it.userId }))
            "firstCreated" -> users.sortedWith(compareBy({ it.createdAt }, { it.userId }))
            "lastCreated" -> users.sortedWith(compareByDescending<User> { it.createdAt }.thenBy { it.userId })
            else -> throw badRequest("sortBy must be displayName, firstCreated or lastCreated")
        }
        val (page, tokens) = call.page(sorted)
        usersAnswer(*page.toTypedArray()).apply { add("token", tokens) }
    }
    route("GET", "/api/v3/users/list") { call ->
        val ids = call.query["userIds[]"].orEmpty().ifEmpty { throw badRequest("userIds is required") }
        usersAnswer(*ids.distinct().mapNotNull { call.session.network.users[it] }.toTypedArray())
    }
    route("POST", "/api/v3/users/{userId}/flag") { call ->
        val user = call.user(call.param("userId"))
        val me = call.session.userId
        if (user.userId == me) throw badRequest("a user cannot flag itself")
        val body = call.body
        val reportType = body.string("reportType")
        val flags = call.session.network.relations.flags.getOrPut(user.userId) { mutableListOf() }
        flags.removeIf { it.reporter == me && it.reportType == reportType }
        flags += UserFlag(me, reportType, body.string("reason"), body.string("comment"), now())
        user.flagCount = flags.size
        usersAnswer(user).also { call.publish("user/${user.userId}", "user.flagged", it) }
    }
    route("DELETE", "/api/v3/users/{userId}/flag") { call ->
        val user = call.user(call.param("userId"))
        val reportType = call.queryValue("reportType")
        val flags = call.session.network.relations.flags[user.userId].orEmpty().toMutableList()
        flags.removeIf { it.reporter == call.session.userId && (reportType == null || (it.reportType ?: "untyped") == reportType) }
        call.session.network.relations.flags[user.userId] = flags
        user.flagCount = flags.size
        usersAnswer(user).also { call.publish("user/${user.userId}", "user.unflagged", it) }
    }
    route("GET", "/api/v3/users/{userId}/isFlagByMe") { call ->
        val user = call.user(call.param("userId"))
        val mine = call.session.network.relations.flags[user.userId].orEmpty().filter { it.reporter == call.session.userId }
        JsonObject().apply {
            addProperty("isFlagByMe", mine.isNotEmpty())
            add("flags", jsonArray(mine.map(::flagJson)))
        }
    }
}
