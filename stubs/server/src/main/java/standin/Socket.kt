// Part of the stand-in back end used for tests and local runs: the socket.io server (Engine.IO 3,
// as socket.io-client 1.0.x speaks it) that the deprecated socket of the SDK connects to.
package standin

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.HandshakeData
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.ServerSocket
import java.util.WeakHashMap

private val socketServers = WeakHashMap<Store, Pair<SocketIOServer, Int>>()

/**
 * Starts the socket.io server of this server's store on a free loopback port, once, and returns
 * its URL. A client connects with a live session's access token in the `X-ACCESS-TOKEN` header and
 * joins the rooms of its network and its user; a globally banned user is told so by an `error`
 * event with the ban's code, and dropped.
 */
fun StandInServer.startSocket(): String = synchronized(socketServers) {
    val port = socketServers[store]?.second ?: run {
        val port = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val config = Configuration().apply {
            hostname = "127.0.0.1"
            this.port = port
            setAuthorizationListener { socketSession(store, it) != null }
        }
        val server = SocketIOServer(config)
        server.addConnectListener { client ->
            when (val session = socketSession(store, client.handshakeData)) {
                is Session -> {
                    client.joinRoom(session.network.id)
                    client.joinRoom("${session.network.id}/${session.userId}")
                }
                is ApiException -> {
                    client.sendEvent("error", banError())
                    client.disconnect()
                }
            }
        }
        server.start()
        socketServers[store] = server to port
        port
    }
    "http://127.0.0.1:$port/"
}

fun StandInServer.stopSocket() {
    synchronized(socketServers) { socketServers.remove(store) }?.first?.stop()
}

private fun banError() = mapOf("code" to 400312, "message" to "user is globally banned")

/** Bans [userId] of [apiKey]'s network globally and tells its connected sockets. */
fun StandInServer.banGlobally(apiKey: String, userId: String) {
    store.setGlobalBan(apiKey, userId)
    val network = store.network(apiKey)
    synchronized(socketServers) { socketServers[store] }?.first?.getRoomOperations("${network.id}/$userId")?.sendEvent("error", banError())
}

/** Emits [event] with [data] as JSON text to the sockets of the caller's network. */
fun Call.emitSocket(event: String, data: JsonObject) {
    val server = synchronized(socketServers) { socketServers[store] }?.first ?: return
    server.getRoomOperations(session.network.id).sendEvent(event, data.toString())
}

/** Emits [event] with [data] as JSON text to the sockets of [apiKey]'s network. */
fun StandInServer.emitSocket(apiKey: String, event: String, data: JsonObject) {
    val network = store.network(apiKey)
    synchronized(socketServers) { socketServers[store] }?.first?.getRoomOperations(network.id)?.sendEvent(event, data.toString())
}

/** The session of the handshake's token, the ban of a banned user's session, or null. */
private fun socketSession(store: Store, handshake: HandshakeData): Any? {
    val token = handshake.httpHeaders.get("X-ACCESS-TOKEN") ?: return null
    return try {
        store.authenticate("Bearer $token")
    } catch (e: ApiException) {
        e.takeIf { it.code == 400312 }
    }
}
