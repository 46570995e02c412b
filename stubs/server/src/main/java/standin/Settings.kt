// Part of the stand-in back end used for tests and local runs: the network settings, the allowlist
// and blocklist checks, link previews, and the web pages served for them.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.HttpURLConnection
import java.net.URI

/** A module's catalog entry: its label, kind (`api` or `setting`) and prerequisites (any one suffices). */
class ModuleDefinition(var label: String, var kind: String = "api", val requires: MutableList<String> = mutableListOf())

/** A feed type's rule for one content type (`text` or `video`); the limits apply to videos. */
class ContentRule(
    var allowed: Boolean = true,
    var minResolution: String? = null,
    var maxResolution: String? = null,
    var minDurationSeconds: Int? = null,
    var maxDurationSeconds: Int? = null,
    var autoPlay: Boolean = false,
)

/** One network's settings, as the settings routes serve them and the verify routes apply them. */
class NetworkSettings {
    var chatEnabled = true
    var socialEnabled = true
    var allowAllUserToCreateStory = false
    /** `automatic` or `invitation`. */
    var membershipAcceptance = "automatic"
    var allowEditCommentWhenReviewing = true
    var presenceEnabled = false
    var forYouFeedEnabled = false
    var productCatalogueEnabled = false
    /** `always`, `hidden` or `above-minimum`. */
    var liveViewerCountMode = "always"
    var liveViewerCountThreshold = 50
    /** `off`, `shadow` or `enforce`. */
    var moduleEnforcement = "off"
    val modules = LinkedHashMap<String, Boolean>()
    val moduleCatalog = LinkedHashMap<String, ModuleDefinition>()
    /** Content rules by feed type (`post`, `message`, `story`, `clip`), then by content type. */
    val contentRules = LinkedHashMap<String, LinkedHashMap<String, ContentRule>>()
    /** Allowed link domains: a URL whose host is one of them, or under one, passes. Empty: every URL passes. */
    val allowlist = mutableListOf<String>()
    /** Blocked words or phrases, found whole and ignoring case. */
    val blocklist = mutableListOf<String>()
    /** The base of shareable links; null while the network has none. */
    var shareableLinkDomain: String? = null
    /** Path patterns by kind of content, e.g. `post` to `/post/{postId}`. */
    val shareableLinkPatterns = LinkedHashMap<String, String>()

    init {
        listOf("post", "message", "story", "clip").forEach { feed ->
            contentRules[feed] = linkedMapOf("text" to ContentRule(), "video" to ContentRule())
        }
    }

    fun allows(url: String): Boolean {
        if (allowlist.isEmpty()) return true
        val host = hostOf(url) ?: return false
        return allowlist.mapNotNull(::hostOf).any { host == it || host.endsWith(".$it") }
    }

    /** The first blocked word that [text] holds, or null. */
    fun blockedWordIn(text: String): String? = blocklist.firstOrNull { word ->
        word.isNotBlank() &&
            Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(word.trim())}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE).containsMatchIn(text)
    }
}

private val gson = Gson()

/** A JSON object of [pairs]; null values are left out. */
private fun json(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(linkedMapOf(*pairs)).asJsonObject

/** The lower-case host of a URL or bare domain, or null when it has none. */
private fun hostOf(url: String): String? =
    runCatching { URI(if ("://" in url) url.trim() else "http://${url.trim()}").host?.lowercase()?.removeSuffix(".") }.getOrNull()

/** The string array [name] of the body, or 400. */
private fun Call.bodyStrings(name: String): List<String> {
    val value = body.get(name)?.takeIf { it.isJsonArray } ?: throw badRequest("$name must be an array")
    return value.asJsonArray.map {
        if (!it.isJsonPrimitive || !it.asJsonPrimitive.isString) throw badRequest("$name must hold strings")
        it.asString
    }
}

fun StandInServer.settingsRoutes() {
    fun setting(path: String, answer: (NetworkSettings) -> JsonObject) =
        route("GET", "/api/v3/network-settings/$path") { call -> answer(call.session.network.settings) }

    setting("chat") { json("enabled" to it.chatEnabled) }
    setting("social") {
        json(
            "enabled" to it.socialEnabled,
            "story" to json("allowAllUserToCreateStory" to it.allowAllUserToCreateStory),
            "membershipAcceptance" to it.membershipAcceptance,
            "isAllowEditCommentWhenReviewingEnabled" to it.allowEditCommentWhenReviewing,
        )
    }
    setting("users") { json("presence" to json("enabled" to it.presenceEnabled)) }
    setting("for-you-feed") { json("forYouFeed" to json("enabled" to it.forYouFeedEnabled)) }
    setting("product") { json("productCatalogue" to json("enabled" to it.productCatalogueEnabled)) }
    setting("video-streaming") {
        json("liveViewerCount" to json("mode" to it.liveViewerCountMode, "threshold" to it.liveViewerCountThreshold))
    }
    setting("modules") { json("mode" to it.moduleEnforcement, "modules" to it.modules, "catalog" to it.moduleCatalog) }
    setting("feed-settings") { settings ->
        json("feedSettings" to settings.contentRules.map { (feedType, rules) ->
            json("feedType" to feedType, "contentSettings" to rules.map { (contentType, rule) ->
                json(
                    "contentType" to contentType,
                    "allowed" to rule.allowed,
                    "transcodeConfig" to json("minResolution" to rule.minResolution, "maxResolution" to rule.maxResolution),
                    "minDurationSeconds" to rule.minDurationSeconds,
                    "maxDurationSeconds" to rule.maxDurationSeconds,
                    "autoPlay" to rule.autoPlay,
                )
            })
        })
    }
    setting("shareable-link") {
        val domain = it.shareableLinkDomain ?: throw notFound("the network has no shareable links")
        json("domain" to domain, "patterns" to it.shareableLinkPatterns)
    }

    route("POST", "/api/v3/allowlists/verify") { call ->
        val settings = call.session.network.settings
        call.bodyStrings("urls").firstOrNull { !settings.allows(it) }
            ?.let { throw ApiException(403, 400309, "link not allowed: $it") }
        json("success" to true)
    }
    route("POST", "/api/v3/blocklists/verify") { call ->
        val settings = call.session.network.settings
        call.bodyStrings("texts").firstNotNullOfOrNull { settings.blockedWordIn(it) }
            ?.let { throw ApiException(403, 400308, "ban word found: $it") }
        json("success" to true)
    }
    // Not under the store's lock: it waits on the page, which may be one this server serves.
    route("GET", "/api/v1/link-preview", locked = false) { call ->
        call.session
        val url = call.query["url"]?.firstOrNull()?.takeIf { it.isNotBlank() } ?: throw badRequest("url is required")
        val uri = runCatching { URI(url.trim()) }.getOrNull()
            ?.takeIf { (it.scheme == "http" || it.scheme == "https") && it.host != null }
            ?: throw badRequest("url must be an http or https URL")
        linkPreview(uri)
    }
}

/** Fetches the page at [uri] and reads its Open Graph tags, falling back to its title and description. */
private fun linkPreview(uri: URI): JsonObject {
    val connection = runCatching { uri.toURL().openConnection() as HttpURLConnection }
        .getOrElse { throw badRequest("cannot fetch $uri") }
    val html = try {
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        connection.instanceFollowRedirects = true
        val status = connection.responseCode
        if (status !in 200..299) throw badRequest("the page answered HTTP $status")
        connection.inputStream.use { String(it.readNBytes(1 shl 20), Charsets.UTF_8) }
    } catch (e: java.io.IOException) {
        throw badRequest("cannot fetch $uri: ${e.message}")
    } finally {
        connection.disconnect()
    }
    val meta = Regex("<meta\\b[^>]*>", RegexOption.IGNORE_CASE).findAll(html).mapNotNull { tag ->
        val attributes = Regex("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").findAll(tag.value)
            .associate { it.groupValues[1].lowercase() to (it.groupValues[2] + it.groupValues[3] + it.groupValues[4]) }
        val key = (attributes["property"] ?: attributes["name"])?.lowercase() ?: return@mapNotNull null
        attributes["content"]?.let { key to unescape(it).trim() }
    }.filter { it.second.isNotEmpty() }.distinctBy { it.first }.toMap()
    val title = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        .find(html)?.groupValues?.get(1)?.let { unescape(it).replace(Regex("\\s+"), " ").trim() }?.takeIf { it.isNotEmpty() }
    val image = meta["og:image"] ?: meta["twitter:image"]
    return json(
        "url" to uri.toString(),
        "title" to (meta["og:title"] ?: meta["twitter:title"] ?: title),
        "description" to (meta["og:description"] ?: meta["twitter:description"] ?: meta["description"]),
        "image" to image?.let { runCatching { uri.resolve(it).toString() }.getOrDefault(it) },
    )
}

private fun unescape(text: String): String = text
    .replace(Regex("&#(\\d+);")) { String(Character.toChars(it.groupValues[1].toInt())) }
    .replace(Regex("&#x([0-9a-fA-F]+);")) { String(Character.toChars(it.groupValues[1].toInt(16))) }
    .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
    .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&")

/** Answers `GET pages/<name>` with the page of that name as HTML, or 404. */
fun StandInServer.servePage(exchange: HttpExchange) {
    val html = pages[exchange.requestURI.path.removePrefix("/pages/")]?.takeIf { exchange.requestMethod == "GET" }
    val bytes = (html ?: "not found").toByteArray(Charsets.UTF_8)
    exchange.responseHeaders.set("Content-Type", if (html != null) "text/html; charset=utf-8" else "text/plain; charset=utf-8")
    exchange.sendResponseHeaders(if (html != null) 200 else 404, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}
