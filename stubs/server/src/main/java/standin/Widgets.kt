// Part of the stand-in back end used for tests and local runs: widget slots, the widget setup and widget actions.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest

/**
 * A widget slot: its pages of content (none: the slot answers 204), the lowest widget core version
 * that can render it, and whether it is still offered (a withdrawn slot answers 410).
 */
class Widget(val pages: MutableList<JsonObject> = mutableListOf(), var minCoreVersion: Int = 1, var available: Boolean = true)

private fun etagOf(json: JsonElement): String =
    "\"" + MessageDigest.getInstance("SHA-1").digest(json.toString().toByteArray()).joinToString("") { "%02x".format(it) } + "\""

/** The network named by `X-API-Key` (401 when unknown), once the core version header is there (422 when not). */
private fun Call.widgetNetwork(): Network {
    val network = store.network(header("X-API-Key"))
    header("X-Widget-Core-Version")?.toIntOrNull() ?: throw ApiException(422, 400000, "X-Widget-Core-Version must be a number")
    return network
}

/** Answers [content] with its ETag, or 304 with no body when the request names that ETag. */
private fun Call.answer(content: JsonObject): JsonElement {
    val etag = etagOf(content)
    exchange.responseHeaders.set("ETag", etag)
    if (header("If-None-Match") == etag) status = 304
    return content
}

fun StandInServer.widgetRoutes() {
    route("GET", "/api/v1/widgets/setup") { call ->
        val network = call.widgetNetwork()
        call.answer(network.widgetSetup ?: throw notFound("no widget setup"))
    }

    route("GET", "/api/v1/widgets/{slotId}") { call ->
        val network = call.widgetNetwork()
        val widget = network.widgets[call.param("slotId")] ?: throw notFound("no widget slot ${call.param("slotId")}")
        if (!widget.available) throw ApiException(410, 400000, "the widget slot is withdrawn")
        if (call.header("X-Widget-Core-Version")!!.toInt() < widget.minCoreVersion) {
            throw ApiException(409, 400000, "the widget needs core version ${widget.minCoreVersion}")
        }
        if (widget.pages.isEmpty()) {
            call.status = 204
            return@route JsonObject()
        }
        // options[token] is the index of the page wanted; each page names the next one's token.
        val page = call.query["options[token]"]?.firstOrNull()?.let { it.toIntOrNull() ?: throw badRequest("invalid token") } ?: 0
        val content = widget.pages.getOrNull(page)?.deepCopy() ?: throw badRequest("invalid token")
        content.addProperty("nextToken", if (page + 1 < widget.pages.size) "${page + 1}" else null)
        call.answer(content)
    }

    route("POST", "/api/v1/widgets/{slotId}/{action}") { call ->
        val network = call.widgetNetwork()
        val widget = network.widgets[call.param("slotId")] ?: throw notFound("no widget slot ${call.param("slotId")}")
        if (!widget.available) throw ApiException(410, 400000, "the widget slot is withdrawn")
        val record = JsonObject().apply {
            addProperty("slotId", call.param("slotId"))
            addProperty("action", call.param("action"))
            add("body", call.body)
        }
        network.widgetActions += record
        JsonObject().apply { addProperty("accepted", true); addProperty("count", network.widgetActions.size) }
    }
}
