// Part of the stand-in back end used for tests and local runs: follows and blocks between users.
package standin

import com.google.gson.JsonObject
import java.time.Instant

/** The follow of [from] toward [to]: `accepted`, `pending`, `blocked` (a block) or `none`. */
class Follow(val from: String, val to: String, var status: String, val createdAt: Instant) {
    var updatedAt: Instant = createdAt

    fun toJson() = JsonObject().apply {
        addProperty("from", from)
        addProperty("to", to)
        addProperty("status", status)
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
    }
}

/** One network's follows, blocks and user flags. */
class Relations {
    val follows = LinkedHashMap<Pair<String, String>, Follow>()
    /** Users whose new followers wait for their approval. */
    val privateUsers = mutableSetOf<String>()
    /** The flags on each user, by its id. */
    val flags = LinkedHashMap<String, MutableList<UserFlag>>()

    fun status(from: String, to: String): String = follows[from to to]?.status ?: "none"

    /** Sets the follow of [from] toward [to] to [status] and returns it. */
    fun set(from: String, to: String, status: String): Follow {
        val follow = follows.getOrPut(from to to) { Follow(from, to, status, now()) }
        follow.status = status
        follow.updatedAt = now()
        return follow
    }

    fun counts(userId: String) = JsonObject().apply {
        addProperty("userId", userId)
        addProperty("followerCount", follows.values.count { it.to == userId && it.status == "accepted" })
        addProperty("followingCount", follows.values.count { it.from == userId && it.status == "accepted" })
        addProperty("pendingCount", follows.values.count { it.to == userId && it.status == "pending" })
    }
}

/** Makes new followers of [userId] wait for its approval, as a private profile does. */
fun Store.requireFollowApproval(apiKey: String, userId: String) = edit { network(apiKey).relations.privateUsers += userId }

private fun Call.followsAnswer(follows: List<Follow>, counts: List<String> = emptyList(), paging: JsonObject? = null) = JsonObject().apply {
    val network = session.network
    add("follows", jsonArray(follows.map { it.toJson() }))
    add("followCounts", jsonArray(counts.map { network.relations.counts(it) }))
    val userIds = (follows.flatMap { listOf(it.from, it.to) } + counts).distinct()
    add("users", jsonArray(userIds.mapNotNull { network.users[it]?.toJson() }))
    add("files", jsonArray(emptyList()))
    if (paging != null) add("paging", paging)
}

/**
 * The answer for [follow], published as [eventType] with both users' counts on the follow topics of
 * both. The answer itself carries no counts: the SDK adjusts its cached counts after an action.
 */
private fun Call.published(follow: Follow, eventType: String): JsonObject {
    val data = followsAnswer(listOf(follow), listOf(follow.from, follow.to))
    listOf(follow.from, follow.to).forEach { publish("user/$it/follow", eventType, data) }
    return followsAnswer(listOf(follow))
}

/** Another user [userId] of the caller's network: 404 when unknown, 400 when the caller itself. */
private fun Call.other(userId: String): User {
    val user = user(userId)
    if (user.userId == session.userId) throw badRequest("a user cannot do this to itself")
    return user
}

/** The statuses a follow list with `status` [filter] shows; another user's list shows only accepted follows. */
private fun Call.statuses(filter: String?, own: Boolean): Set<String> {
    val statuses = when (filter ?: "all") {
        "all" -> setOf("accepted", "pending")
        "accepted", "pending", "blocked" -> setOf(filter!!)
        else -> throw badRequest("status must be all, accepted, pending or blocked")
    }
    return if (own) statuses else statuses.intersect(setOf("accepted"))
}

private fun Call.followList(select: (Follow) -> Boolean): JsonObject {
    val follows = session.network.relations.follows.values.filter(select).sortedByDescending { it.updatedAt }
    val (page, paging) = page(follows)
    return followsAnswer(page, paging = paging)
}

private fun Call.ids(select: (Follow) -> Boolean, idOf: (Follow) -> String) = JsonObject().apply {
    add("follows", jsonArray(session.network.relations.follows.values.filter(select).map {
        JsonObject().apply { addProperty("userId", idOf(it)); addProperty("status", it.status) }
    }))
}

fun StandInServer.followRoutes() {
    route("GET", "/api/v4/me/followInfo") { call -> call.followsAnswer(emptyList(), listOf(call.session.userId)) }
    route("GET", "/api/v4/users/{userId}/followInfo") { call ->
        val user = call.user(call.param("userId"))
        val relations = call.session.network.relations
        val mine = relations.follows[call.session.userId to user.userId] ?: Follow(call.session.userId, user.userId, "none", now())
        call.followsAnswer(listOf(mine), listOf(user.userId))
    }
    route("POST", "/api/v4/me/following/{userId}") { call ->
        val user = call.other(call.param("userId"))
        val me = call.session.userId
        val relations = call.session.network.relations
        if (relations.status(me, user.userId) == "blocked" || relations.status(user.userId, me) == "blocked") {
            throw forbidden("a block stands between these users")
        }
        when (relations.status(me, user.userId)) {
            "accepted", "pending" -> call.followsAnswer(listOf(relations.follows.getValue(me to user.userId)))
            else -> relations.set(me, user.userId, if (user.userId in relations.privateUsers) "pending" else "accepted")
                .let { call.published(it, if (it.status == "pending") "follow.requested" else "follow.created") }
        }
    }
    route("DELETE", "/api/v4/me/following/{userId}") { call ->
        val user = call.other(call.param("userId"))
        val relations = call.session.network.relations
        val was = relations.status(call.session.userId, user.userId)
        if (was !in setOf("accepted", "pending")) throw notFound("not following ${user.userId}")
        call.published(relations.set(call.session.userId, user.userId, "none"), if (was == "pending") "follow.requestCanceled" else "follow.unfollowed")
    }
    route("POST", "/api/v4/me/followers/{userId}") { call ->
        val user = call.other(call.param("userId"))
        val relations = call.session.network.relations
        if (relations.status(user.userId, call.session.userId) != "pending") throw notFound("no follow request from ${user.userId}")
        call.published(relations.set(user.userId, call.session.userId, "accepted"), "follow.accepted")
    }
    route("DELETE", "/api/v4/me/followers/{userId}") { call ->
        val user = call.other(call.param("userId"))
        val relations = call.session.network.relations
        val was = relations.status(user.userId, call.session.userId)
        if (was !in setOf("accepted", "pending")) throw notFound("${user.userId} does not follow")
        call.published(relations.set(user.userId, call.session.userId, "none"), if (was == "pending") "follow.declined" else "follow.followerDeleted")
    }
    route("GET", "/api/v4/users/{userId}/following") { call ->
        val user = call.user(call.param("userId"))
        val statuses = call.statuses(call.queryValue("status"), user.userId == call.session.userId)
        call.followList { it.from == user.userId && it.status in statuses }
    }
    route("GET", "/api/v4/users/{userId}/followers") { call ->
        val user = call.user(call.param("userId"))
        val statuses = call.statuses(call.queryValue("status"), user.userId == call.session.userId)
        call.followList { it.to == user.userId && it.status in statuses }
    }
    route("POST", "/api/v4/me/user-blocks/{userId}") { call ->
        val user = call.other(call.param("userId"))
        val me = call.session.userId
        val relations = call.session.network.relations
        if (relations.status(user.userId, me) in setOf("accepted", "pending")) relations.set(user.userId, me, "none")
        call.published(relations.set(me, user.userId, "blocked"), "user.didBlock")
    }
    route("DELETE", "/api/v4/me/user-blocks/{userId}") { call ->
        val user = call.other(call.param("userId"))
        val relations = call.session.network.relations
        if (relations.status(call.session.userId, user.userId) != "blocked") throw notFound("${user.userId} is not blocked")
        call.published(relations.set(call.session.userId, user.userId, "none"), "user.didUnblock")
    }
    route("GET", "/api/v4/me/user-blocks") { call ->
        call.followList { it.from == call.session.userId && it.status == "blocked" }
    }
    route("GET", "/api/v4/me/user-blockers") { call ->
        call.followList { it.to == call.session.userId && it.status == "blocked" }
    }
    route("GET", "/api/v4/me/follower-ids") { call ->
        val ids = call.query["userIds[]"].orEmpty().toSet()
        call.ids({ it.to == call.session.userId && it.from in ids && it.status in setOf("accepted", "pending") }, { it.from })
    }
    route("GET", "/api/v4/me/following-ids") { call ->
        call.ids({ it.from == call.session.userId && it.status in setOf("accepted", "pending") }, { it.to })
    }
}
