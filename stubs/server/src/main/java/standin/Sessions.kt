// Part of the stand-in back end used for tests and local runs: the session and user routes.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The string field [name]: null when absent or JSON null, 400 when of another type. */
fun JsonObject.string(name: String): String? {
    val value = get(name)
    if (value == null || value.isJsonNull) return null
    if (!value.isJsonPrimitive || !value.asJsonPrimitive.isString) throw badRequest("$name must be a string")
    return value.asString
}

fun usersAnswer(vararg users: User) = JsonObject().apply {
    add("users", jsonArray(users.map { it.toJson() }))
    add("files", jsonArray(emptyList()))
}

fun StandInServer.sessionRoutes() {
    route("POST", "/api/v5/sessions") { call ->
        val network = call.store.network(call.header("X-API-Key"))
        val body = call.body
        val deviceId = body.string("deviceId")?.takeIf { it.isNotBlank() } ?: throw badRequest("deviceId is required")
        val userId = body.string("userId")
        if (userId != null && userId.isBlank()) throw badRequest("userId must not be blank")
        listOf("authToken", "authSignature", "authSignatureExpiresAt").forEach { body.string(it) }
        val session = if (userId == null) {
            call.store.openSession(network, deviceId, "visitor", deviceId, body.string("displayName"))
        } else {
            call.store.openSession(network, userId, "signed-in", deviceId, body.string("displayName"))
        }
        usersAnswer(session.user).apply {
            addProperty("accessToken", session.accessToken)
            addProperty("refreshToken", session.refreshToken)
            addProperty("issuedAt", iso(session.issuedAt))
            addProperty("expiresAt", iso(session.expiresAt))
        }
    }
    route("GET", "/api/v3/sessions") { call ->
        val user = call.session.user
        usersAnswer(user).apply {
            add("caller", JsonObject().apply { addProperty("userId", user.userId) })
            addProperty("userType", user.userType)
        }
    }
    route("DELETE", "/api/v4/sessions") { call ->
        call.store.revokeAll(call.session.network, call.session.userId)
        JsonObject().apply { addProperty("success", true) }
    }
    route("GET", "/api/v3/users/{userId}") { call ->
        val user = call.session.network.users[call.param("userId")] ?: throw notFound("user not found")
        usersAnswer(user)
    }
    route("PUT", "/api/v3/users") { call ->
        val user = call.session.user
        val body = call.body
        if (body.has("displayName")) user.displayName = body.string("displayName")
        if (body.has("description")) user.description = body.string("description")
        if (body.has("avatarFileId")) user.avatarFileId = body.string("avatarFileId")
        if (body.has("avatarCustomUrl")) user.avatarCustomUrl = body.string("avatarCustomUrl")
        body.get("metadata")?.let { value: JsonElement ->
            user.metadata = when {
                value.isJsonNull -> JsonObject()
                value.isJsonObject -> value.asJsonObject.deepCopy()
                else -> throw badRequest("metadata must be an object")
            }
        }
        user.updatedAt = now()
        usersAnswer(user).also { call.publish("user/${user.userId}", "user.updated", it) }
    }
}
