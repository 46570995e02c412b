// Part of the stand-in back end used for tests and local runs: the in-memory data, one network per API key.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.bson.types.ObjectId
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

private val isoFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
private val random = SecureRandom()

/** ISO-8601 UTC with milliseconds, e.g. `2026-12-16T10:00:00.000Z`. */
fun iso(time: Instant): String = isoFormat.format(time)

fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)

fun newToken(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

/**
 * An access token in the JSON web token form: its payload names the user (`sub`) and the issue and
 * expiry times in seconds; the random last part makes it unique.
 */
fun accessToken(userId: String, issuedAt: Instant, expiresAt: Instant): String {
    val encoder = Base64.getUrlEncoder().withoutPadding()
    fun part(json: JsonObject) = encoder.encodeToString(json.toString().toByteArray())
    val header = JsonObject().apply { addProperty("alg", "none"); addProperty("typ", "JWT") }
    val payload = JsonObject().apply {
        addProperty("sub", userId)
        addProperty("iat", issuedAt.epochSecond)
        addProperty("exp", expiresAt.epochSecond)
    }
    return "${part(header)}.${part(payload)}.${newToken()}"
}

fun jsonArray(items: Iterable<JsonElement>) = JsonArray().apply { items.forEach(::add) }

class User(val network: Network, val userId: String, var displayName: String?, val userType: String, val createdAt: Instant) {
    val mid: String = ObjectId().toHexString()
    var description: String? = ""
    var avatarFileId: String? = null
    var avatarCustomUrl: String? = null
    val roles = mutableListOf<String>()
    val permissions = mutableListOf<String>()
    var flagCount = 0
    var metadata = JsonObject()
    var hashFlag: JsonElement = JsonNull.INSTANCE
    var isGlobalBan = false
    var isDeleted = false
    var isBrand = false
    var updatedAt: Instant = createdAt

    fun toJson() = JsonObject().apply {
        addProperty("_id", mid)
        addProperty("userId", userId)
        addProperty("displayName", displayName)
        addProperty("description", description)
        addProperty("avatarFileId", avatarFileId)
        addProperty("avatarCustomUrl", avatarCustomUrl)
        add("roles", jsonArray(roles.map { JsonPrimitive(it) }))
        add("permissions", jsonArray(permissions.map { JsonPrimitive(it) }))
        addProperty("flagCount", flagCount)
        add("metadata", metadata.deepCopy())
        add("hashFlag", hashFlag.deepCopy())
        addProperty("isGlobalBan", isGlobalBan)
        addProperty("isDeleted", isDeleted)
        addProperty("isBrand", isBrand)
        addProperty("userType", userType)
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(updatedAt))
        addProperty("path", "${network.id}/user/$userId")
    }
}

class Session(
    val network: Network, val userId: String, val deviceId: String,
    val accessToken: String, val refreshToken: String, val issuedAt: Instant, var expiresAt: Instant,
) {
    val user: User get() = network.users.getValue(userId)
}

/** One API key's data. */
class Network(val apiKey: String) {
    val id: String = ObjectId().toHexString()
    val users = LinkedHashMap<String, User>()
    val settings = NetworkSettings()
    val pushRegistrations = LinkedHashMap<String, PushRegistration>()
    val streams = LinkedHashMap<String, Stream>()
    val watchSessions = LinkedHashMap<String, WatchSession>()
    val channels = LinkedHashMap<String, Channel>()
    val files = LinkedHashMap<String, StoredFile>()
    val widgets = LinkedHashMap<String, Widget>()
    /** The widget setup served at `api/v1/widgets/setup`; null while the network has none. */
    var widgetSetup: JsonObject? = null
    /** The widget actions posted, each as `{slotId, action, body}`. */
    val widgetActions = mutableListOf<JsonObject>()
    /** The analytics activities received, each with the sender's `userId`. */
    val analytics = mutableListOf<JsonObject>()
    val relations = Relations()
}

/** All data of the stand-in. Every member is guarded by the store's own lock; use [edit] for several steps. */
class Store {
    private val networks = LinkedHashMap<String, Network>()
    private val sessions = LinkedHashMap<String, Session>()

    /** How long a newly issued access token is valid. */
    @get:Synchronized @set:Synchronized
    var tokenLifetime: Duration = Duration.ofHours(1)

    fun <T> edit(block: Store.() -> T): T = synchronized(this) { block() }

    @Synchronized
    fun addApiKey(apiKey: String): Network = networks.getOrPut(apiKey) { Network(apiKey) }

    /** The network of [apiKey], or 401 "invalid api key". */
    @Synchronized
    fun network(apiKey: String?): Network = networks[apiKey] ?: throw unauthorized("invalid api key")

    /** The settings of [apiKey]'s network (made if new); change them inside [edit]. */
    @Synchronized
    fun settings(apiKey: String): NetworkSettings = addApiKey(apiKey).settings

    @Synchronized
    fun user(apiKey: String, userId: String): User? = networks[apiKey]?.users?.get(userId)

    @Synchronized
    fun setGlobalBan(apiKey: String, userId: String, banned: Boolean = true) {
        (user(apiKey, userId) ?: throw NoSuchElementException("no user $userId")).isGlobalBan = banned
    }

    /** The live (not revoked) sessions of a user, expired ones included. */
    @Synchronized
    fun sessions(apiKey: String, userId: String): List<Session> =
        sessions.values.filter { it.network.apiKey == apiKey && it.userId == userId }

    /** Stores the user if new and issues a new token pair for it. */
    @Synchronized
    fun openSession(network: Network, userId: String, userType: String, deviceId: String, displayName: String?): Session {
        val time = now()
        val existing = network.users[userId]
        if (existing?.isGlobalBan == true) throw globallyBanned()
        if (existing == null) {
            network.users[userId] = User(network, userId, displayName ?: userId, userType, time)
        } else if (displayName != null && displayName != existing.displayName) {
            existing.displayName = displayName
            existing.updatedAt = time
        }
        val expiresAt = time.plus(tokenLifetime)
        val session = Session(network, userId, deviceId, accessToken(userId, time, expiresAt), newToken(), time, expiresAt)
        sessions[session.accessToken] = session
        return session
    }

    /** The stored file of [fileId] in any network. */
    @Synchronized
    fun file(fileId: String): StoredFile? = networks.values.firstNotNullOfOrNull { it.files[fileId] }

    /** The session of an `Authorization: Bearer <token>` header value, or 401; a banned user gets 403. */
    @Synchronized
    fun authenticate(authorization: String?): Session {
        val token = authorization?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
            ?: throw unauthorized("missing access token")
        val session = sessions[token] ?: throw unauthorized("invalid access token")
        if (!now().isBefore(session.expiresAt)) throw unauthorized("access token expired")
        if (session.user.isGlobalBan) throw globallyBanned()
        countVisitorUse(session)
        return session
    }

    /** Revokes every token of the user in its network. */
    @Synchronized
    fun revokeAll(network: Network, userId: String) {
        sessions.values.removeIf { it.network === network && it.userId == userId }
    }
}
