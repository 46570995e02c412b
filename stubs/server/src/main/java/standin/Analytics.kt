// Part of the stand-in back end used for tests and local runs: the analytics activities the SDK sends.
package standin

private val ACTIVITY_FIELDS = listOf("objectId", "contentType", "engagementType", "timestamp")

fun StandInServer.analyticsRoutes() {
    route("POST", "/api/v1/analytics/activities") { call ->
        val session = call.session
        val activities = call.body.get("activities")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: throw badRequest("activities must be an array")
        val received = activities.map { element ->
            val activity = element.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy()
                ?: throw badRequest("each activity must be an object")
            ACTIVITY_FIELDS.forEach { field ->
                if (activity.get(field)?.takeIf { it.isJsonPrimitive }?.asString.isNullOrBlank()) throw badRequest("$field is required")
            }
            activity.apply { addProperty("userId", session.userId) }
        }
        session.network.analytics += received
        com.google.gson.JsonObject().apply { addProperty("success", true) }
    }
}
