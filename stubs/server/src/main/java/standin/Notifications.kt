// Part of the stand-in back end used for tests and local runs: push notification registrations.
package standin

import com.google.gson.JsonObject

/** The users that get pushes through one device's push [token], with the device and its platform. */
class PushRegistration(val token: String, var deviceId: String, var platform: String) {
    val userIds = LinkedHashSet<String>()
}

/** The users registered for pushes through [token] in the network of [apiKey]. */
fun Store.pushUsers(apiKey: String, token: String): Set<String> =
    edit { network(apiKey).pushRegistrations[token]?.userIds?.toSet() ?: emptySet() }

private fun Call.pushToken(): String =
    body.string("token")?.takeIf { it.isNotBlank() } ?: throw badRequest("token is required")

private fun success() = JsonObject().apply { addProperty("success", true) }

fun StandInServer.notificationRoutes() {
    route("POST", "/v1/notification") { call ->
        val network = call.store.network(call.header("X-API-Key"))
        val session = call.session
        if (session.network !== network) throw unauthorized("the access token is of another network")
        val token = call.pushToken()
        val deviceId = call.body.string("deviceId")?.takeIf { it.isNotBlank() } ?: session.deviceId
        val platform = call.body.string("platform") ?: throw badRequest("platform is required")
        val registration = network.pushRegistrations.getOrPut(token) { PushRegistration(token, deviceId, platform) }
        registration.deviceId = deviceId
        registration.platform = platform
        registration.userIds += session.userId
        success()
    }
    route("DELETE", "/v1/notification") { call ->
        val network = call.store.network(call.header("X-API-Key"))
        network.pushRegistrations.remove(call.pushToken())
        success()
    }
}
