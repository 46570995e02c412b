// Part of the stand-in back end used for tests and local runs: the MQTT 5 broker over TLS that
// carries live events, with the hook the routes call on each data change.
package standin

import com.google.gson.JsonObject
import com.hivemq.embedded.EmbeddedExtension
import com.hivemq.embedded.EmbeddedHiveMQ
import com.hivemq.extension.sdk.api.ExtensionMain
import com.hivemq.extension.sdk.api.auth.SimpleAuthenticator
import com.hivemq.extension.sdk.api.packets.connect.ConnackReasonCode
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator
import com.hivemq.extension.sdk.api.parameter.ExtensionStartInput
import com.hivemq.extension.sdk.api.parameter.ExtensionStartOutput
import com.hivemq.extension.sdk.api.parameter.ExtensionStopInput
import com.hivemq.extension.sdk.api.parameter.ExtensionStopOutput
import com.hivemq.extension.sdk.api.services.Services
import com.hivemq.extension.sdk.api.services.builder.Builders
import com.hivemq.extension.sdk.api.services.publish.Publish
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

private const val STORE_PASSWORD = "stand-in"

/** The running broker of each store. */
private val brokers = WeakHashMap<Store, EmbeddedHiveMQ>()

/**
 * Starts the MQTT 5 broker for this server's store on 127.0.0.1:[port] over TLS, with a self-signed
 * certificate for `localhost` that this JVM is made to trust. A client connects with a live session's
 * device id as client id, the user's `mid` as username and the access token as password; events of
 * the store's networks are published on it. Does nothing when the broker already runs.
 */
fun StandInServer.startRealtime(port: Int = 443): StandInServer {
    synchronized(brokers) {
        if (brokers.containsKey(store)) return this
        val dir = Files.createTempDirectory("stand-in-mqtt").toFile()
        val keystore = localhostKeystore()
        // The broker finds its home by its jar's location otherwise, which a test's class loader hides.
        System.setProperty("hivemq.home", dir.path)
        File(dir, "config.xml").writeText(
            """
            <hivemq>
              <listeners>
                <tls-tcp-listener>
                  <port>$port</port>
                  <bind-address>127.0.0.1</bind-address>
                  <tls><keystore><path>${keystore.absolutePath}</path><password>$STORE_PASSWORD</password>
                  <private-key-password>$STORE_PASSWORD</private-key-password></keystore></tls>
                </tls-tcp-listener>
              </listeners>
              <persistence><mode>in-memory</mode></persistence>
              <anonymous-usage-statistics><enabled>false</enabled></anonymous-usage-statistics>
            </hivemq>
            """.trimIndent()
        )
        val broker = EmbeddedHiveMQ.builder()
            .withConfigurationFolder(dir.toPath())
            .withDataFolder(File(dir, "data").toPath())
            .withExtensionsFolder(File(dir, "extensions").toPath())
            .withEmbeddedExtension(authentication(store))
            .build()
        broker.start().get(60, TimeUnit.SECONDS)
        brokers[store] = broker
    }
    return this
}

fun StandInServer.stopRealtime() {
    synchronized(brokers) { brokers.remove(store) }?.stop()?.get(30, TimeUnit.SECONDS)
}

/**
 * Publishes [eventType] with [data] on the topic `<network id>/<suffix>` of the caller's network,
 * when the store's broker runs.
 */
fun Call.publish(suffix: String, eventType: String, data: JsonObject) = store.publish(session.network, suffix, eventType, data)

/** Publishes [eventType] with [data] on the topic `<network id>/<suffix>` of [network], when the store's broker runs. */
fun Store.publish(network: Network, suffix: String, eventType: String, data: JsonObject) {
    if (synchronized(brokers) { brokers[this] } == null) return
    val payload = JsonObject().apply {
        addProperty("eventType", eventType)
        add("data", data)
    }
    val publish: Publish = Builders.publish()
        .topic("${network.id}/$suffix")
        .qos(com.hivemq.extension.sdk.api.packets.general.Qos.AT_LEAST_ONCE)
        .payloadFormatIndicator(PayloadFormatIndicator.UTF_8)
        .payload(ByteBuffer.wrap(payload.toString().toByteArray(Charsets.UTF_8)))
        .build()
    Services.publishService().publish(publish)
}

/** Accepts a connection only for a live session of the username's user on the client id's device. */
private fun authentication(store: Store): EmbeddedExtension = EmbeddedExtension.builder()
    .withId("stand-in-auth").withName("stand-in authentication").withVersion("1").withAuthor("stand-in")
    .withPriority(0).withStartPriority(1000)
    .withExtensionMain(object : ExtensionMain {
        override fun extensionStart(input: ExtensionStartInput, output: ExtensionStartOutput) {
            Services.securityRegistry().setAuthenticatorProvider {
                SimpleAuthenticator { auth, result ->
                    val connect = auth.connectPacket
                    val token = connect.password.map { Charsets.UTF_8.decode(it).toString() }.orElse("")
                    val session = runCatching { store.authenticate("Bearer $token") }.getOrNull()
                    if (session != null && session.user.mid == connect.userName.orElse(null) && session.deviceId == connect.clientId) {
                        result.authenticateSuccessfully()
                    } else {
                        result.failAuthentication(ConnackReasonCode.BAD_USER_NAME_OR_PASSWORD)
                    }
                }
            }
        }

        override fun extensionStop(input: ExtensionStopInput, output: ExtensionStopOutput) {}
    })
    .build()

/**
 * The key pair with a self-signed certificate for `localhost` that the broker serves, made once per
 * JVM with the JDK's keytool; the JVM's trust store is set to one holding that certificate. The
 * TLS provider under Robolectric reads the trust store once, so this runs when the server starts,
 * before any TLS connection.
 */
fun localhostKeystore(): File {
    System.getProperty("standin.keystore")?.let { return File(it) }
    val dir = Files.createTempDirectory("stand-in-tls").toFile()
    val keytool = File(System.getProperty("java.home"), "bin/keytool").path
    val keystore = File(dir, "broker.p12")
    val certificate = File(dir, "broker.pem")
    val truststore = File(dir, "trust.p12")
    fun run(vararg args: String) {
        val process = ProcessBuilder(keytool, *args).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
        check(process.waitFor() == 0) { "keytool ${args.first()} failed: $output" }
    }
    run("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
        "-keystore", keystore.path, "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
    run("-exportcert", "-rfc", "-alias", "localhost", "-file", certificate.path,
        "-keystore", keystore.path, "-storetype", "PKCS12", "-storepass", STORE_PASSWORD)
    run("-importcert", "-noprompt", "-alias", "localhost", "-file", certificate.path,
        "-keystore", truststore.path, "-storetype", "PKCS12", "-storepass", STORE_PASSWORD)
    System.setProperty("javax.net.ssl.trustStore", truststore.path)
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD)
    System.setProperty("standin.keystore", keystore.path)
    return keystore
}

/**
 * Sends [method] [path] with [body] to this server as user [userId] of [apiKey]'s network, through
 * a session opened for it as a login from another device would; for another user's action in a
 * test. Returns the answer's body.
 */
fun StandInServer.actAs(apiKey: String, userId: String, method: String, path: String, body: JsonObject? = null): JsonObject {
    val session = store.edit { openSession(network(apiKey), userId, "signed-in", "stand-in-$userId", null) }
    val request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(url + path.removePrefix("/")))
        .header("Authorization", "Bearer ${session.accessToken}")
        .header("Content-Type", "application/json")
        .method(method, java.net.http.HttpRequest.BodyPublishers.ofString(body?.toString() ?: ""))
        .build()
    val answer = java.net.http.HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.ofString())
    check(answer.statusCode() in 200..299) { "$method $path as $userId: ${answer.statusCode()} ${answer.body()}" }
    return com.google.gson.JsonParser.parseString(answer.body()).asJsonObject
}

/** The authenticated calls a visitor may make in [Network]s that set a limit, and each visitor's count. */
private val visitorLimits = WeakHashMap<Network, Int>()
private val visitorUses = WeakHashMap<Network, MutableMap<String, Int>>()

/** Lets each visitor of [apiKey]'s network make [calls] more authenticated calls; null lifts the limit. */
fun Store.setVisitorUsageLimit(apiKey: String, calls: Int?) = edit {
    val network = network(apiKey)
    if (calls == null) visitorLimits.remove(network) else visitorLimits[network] = calls
    visitorUses.remove(network)
}

/** Counts a visitor's authenticated call; over the network's limit, 429 with the visitor limit code. */
fun countVisitorUse(session: Session) {
    if (session.user.userType != "visitor") return
    val limit = visitorLimits[session.network] ?: return
    val uses = visitorUses.getOrPut(session.network) { mutableMapOf() }
    val count = (uses[session.userId] ?: 0) + 1
    uses[session.userId] = count
    if (count > limit) throw ApiException(429, 400323, "visitor usage limit exceeded")
}
