// Part of the stand-in back end used for tests and local runs: the HTTP server, its routing and errors.
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** An error answered as HTTP [status] with body `{"status":"error","code":code,"message":message}`. */
class ApiException(val status: Int, val code: Int, message: String) : RuntimeException(message)

fun badRequest(message: String) = ApiException(400, 400000, message)
fun unauthorized(message: String = "unauthorized") = ApiException(401, 400100, message)
fun forbidden(message: String = "forbidden") = ApiException(403, 400300, message)
fun globallyBanned() = ApiException(403, 400312, "user is globally banned")
fun notFound(message: String = "not found") = ApiException(404, 400400, message)
fun businessError(message: String) = ApiException(500, 500000, message)

/** One request as a handler sees it: path parameters (decoded), query, headers and JSON body. */
class Call(val exchange: HttpExchange, val params: Map<String, String>, val store: Store) {
    val query: Map<String, List<String>> = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2) }
        .groupBy({ decodeQuery(it[0]) }, { decodeQuery(it.getOrElse(1) { "" }) })

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun param(name: String): String = params.getValue(name)

    /** The request body, which must be a JSON object. */
    val body: JsonObject by lazy {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val element = runCatching { JsonParser.parseString(text) }.getOrElse { throw badRequest("malformed JSON body") }
        if (!element.isJsonObject) throw badRequest("the body must be a JSON object")
        element.asJsonObject
    }

    /** The status to answer with; 204 and 304 send no body. */
    var status = 200

    /** The session of the `Authorization: Bearer` token, or 401. */
    val session: Session by lazy { store.authenticate(header("Authorization")) }

    private fun decodeQuery(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
}

/**
 * A handler for [method] on a path [pattern] such as `/api/v3/users/{userId}`; unless [locked] is
 * false (a handler that waits on the network), it runs under the store's lock.
 */
class Route(val method: String, pattern: String, val locked: Boolean, val handler: (Call) -> JsonElement) {
    private val names = mutableListOf<String>()
    private val regex = Regex(pattern.split('/').joinToString("/") { segment ->
        if (segment.startsWith("{") && segment.endsWith("}")) {
            names += segment.substring(1, segment.length - 1)
            "([^/]+)"
        } else Regex.escape(segment)
    })

    /** The decoded path parameters when [rawPath] matches, else null. */
    fun match(rawPath: String): Map<String, String>? = regex.matchEntire(rawPath)?.let { m ->
        names.zip(m.groupValues.drop(1).map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }).toMap()
    }
}

/**
 * The stand-in back end: an HTTP server on 127.0.0.1 that keeps its data in [store].
 * Handlers run one at a time under the store's lock.
 */
class StandInServer(val store: Store = Store()) {
    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null
    private val gson = GsonBuilder().serializeNulls().create()

    init {
        userRoutes()
        sessionRoutes()
        settingsRoutes()
        notificationRoutes()
        streamRoutes()
        channelRoutes()
        messageRoutes()
        fileRoutes()
        widgetRoutes()
        analyticsRoutes()
        followRoutes()
        channelMemberRoutes()
        communityRoutes()
        postRoutes()
        commentRoutes()
        curatedContentRoutes()
        roomRoutes()
        reactionRoutes()
        eventRoutes()
        liveReactionRoutes()
    }

    /** Web pages by name, served as HTML at `pages/<name>` under [url] (see [pageUrl]). */
    val pages = ConcurrentHashMap<String, String>()

    fun pageUrl(name: String): String = "${url}pages/$name"

    fun route(method: String, pattern: String, locked: Boolean = true, handler: (Call) -> JsonElement) {
        routes += Route(method, pattern, locked, handler)
    }

    /** Starts on 127.0.0.1:[port] (0 picks a free port), accepting [apiKeys] besides those already in the store. */
    @Synchronized
    fun start(port: Int = 0, apiKeys: Set<String> = emptySet()): StandInServer {
        check(http == null) { "the stand-in server is already started" }
        localhostKeystore()
        apiKeys.forEach { store.addApiKey(it) }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-http").apply { isDaemon = true } }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext("/") { handle(it) }
        server.createContext("/pages/") { servePage(it) }
        server.createContext("/files/") { serveFile(it) }
        server.executor = pool
        server.start()
        http = server
        executor = pool
        return this
    }

    val port: Int get() = http?.address?.port ?: error("the stand-in server is not started")

    /** The base URL, ending in `/`, e.g. `http://127.0.0.1:8080/`. */
    val url: String get() = "http://127.0.0.1:$port/"

    @Synchronized
    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        var status = 200
        val answer: JsonElement = try {
            val path = exchange.requestURI.rawPath
            val matching = routes.mapNotNull { r -> r.match(path)?.let { r to it } }
            val (route, params) = matching.firstOrNull { it.first.method == exchange.requestMethod }
                ?: throw notFound("no route for ${exchange.requestMethod} $path")
            val call = Call(exchange, params, store)
            (if (route.locked) synchronized(store) { route.handler(call) } else route.handler(call))
                .also { status = call.status }
        } catch (e: ApiException) {
            status = e.status
            error(e)
        } catch (e: Exception) {
            status = 500
            error(ApiException(500, 500000, e.toString()))
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        if (status == 204 || status == 304) return exchange.sendResponseHeaders(status, -1).also { exchange.close() }
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(e: ApiException) = JsonObject().apply {
        addProperty("status", "error")
        addProperty("code", e.code)
        addProperty("message", e.message)
    }
}
