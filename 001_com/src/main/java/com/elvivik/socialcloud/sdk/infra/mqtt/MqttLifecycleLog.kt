/*
 * Keeps a registry of MQTT clients keyed by generation. Each call formats one pipe-separated line
 * and hands it to a replaceable sink. The lifecycle calls update the registry under one lock
 * before they emit, so the live and connected counts in a line already include that call's change.
 * The enabled gate is checked for each line, so changing the override applies from the next call
 * on.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Diagnostic log that ties every lifecycle event of one MQTT client instance to its generation.
 *
 * It only emits lines and never changes reconnect behavior. Emission is off by default and is
 * enabled either by setting the system property [ENABLE_PROPERTY] to `true`, by making the log
 * tag [TAG] loggable at DEBUG, or by setting [enabledOverride]. [built], [connected],
 * [disconnected] and [terminated] keep the client registry up to date even when disabled;
 * nothing is emitted then.
 *
 * Each line is
 *
 *     MQTTLC|seq=&lt;n&gt;|ev=&lt;event&gt;|gen=&lt;g&gt;|cur=&lt;active-gen&gt;|user=&lt;uid&gt;|cid=&lt;clientId&gt;|live=&lt;k&gt;|conn=&lt;m&gt;|detail=...
 *
 * - `cur=` is the generation currently treated as active — compare with `gen=` to spot a
 *   stale client.
 * - `cid=` holds at most the first 8 characters of the client id.
 * - `live=` counts clients built and not yet terminated; `conn=` counts those reporting
 *   connected.
 * - `VIOLATION_MULTI_CONNECTED` is emitted when more than one client reports connected.
 */
object MqttLifecycleLog {

    /** Gating system property. Setting it to the string "true" (case-insensitive) enables emission. */
    const val ENABLE_PROPERTY = "amity.mqtt.lifecycle.log"

    /** Log tag; making this tag loggable at DEBUG also enables emission on-device. */
    const val TAG = "AmityMqttLC"

    /**
     * Per-generation record; connected is volatile so connectedCount can read it without taking
     * the lock.
     */
    private data class ClientInfo(
        val userId: String,
        val clientId: String,
        @Volatile var connected: Boolean = false,
    )

    /**
     * Keyed by generation; a second built call with the same generation replaces the earlier entry
     * and resets connected to false.
     */
    private val clients = ConcurrentHashMap<Long, ClientInfo>()
    /**
     * Shared by all events so that emitted lines can be put in order; it only advances when a line
     * is actually built.
     */
    private val seq = AtomicLong(0)
    private val lock = Any()

    /** Overrides the property/log-tag gate when non-null. */
    @Volatile
    var enabledOverride: Boolean? = null

    /** Supplies the generation currently treated as active; emitted as `cur=`. */
    @Volatile
    var currentGeneration: () -> Long = { -1L }

    /** Receives every emitted line; defaults to android.util.Log at info level. */
    @Volatile
    var sink: (String) -> Unit = { line -> Log.i(TAG, line) }

    /** True when lines are emitted (see class docs). */
    val isEnabled: Boolean
        get() = enabledOverride ?: (isEnabledByProperty() || isEnabledByLogTag())

    private fun isEnabledByProperty(): Boolean = try {
        // getProperty returns null when the property is unset, and Kotlin's nullable String.equals
        // then gives false.
        System.getProperty(ENABLE_PROPERTY).equals("true", ignoreCase = true)
    } catch (_: SecurityException) {
        false
    }

    private fun isEnabledByLogTag(): Boolean = try {
        // Guarded so that a RuntimeException from Log.isLoggable, for example off-device, simply
        // turns this gate off.
        Log.isLoggable(TAG, Log.DEBUG)
    } catch (_: RuntimeException) {
        false
    }

    /** Number of built-and-not-yet-terminated clients. */
    fun liveCount(): Int = clients.size

    /** Number of live clients currently reporting connected. */
    fun connectedCount(): Int = clients.values.count { it.connected }

    /** Clears the client registry. */
    fun reset() = synchronized(lock) {
        // Does not reset seq, so sequence numbers keep rising across resets.
        clients.clear()
    }

    /** A non-lifecycle event. No-op when disabled. */
    fun event(ev: String, gen: Long? = null, userId: String? = null, detail: (() -> String)? = null) {
        if (!isEnabled) return
        synchronized(lock) {
            // Reads the registry only to fill in user and client id; an explicit userId still wins
            // over the registered one.
            val info = gen?.let { clients[it] }
            emit(ev, gen, userId ?: info?.userId, info?.clientId, detail?.invoke())
        }
    }

    /** Registers a newly built client and emits BUILT. */
    fun built(gen: Long, userId: String, clientId: String) = synchronized(lock) {
        // Registers the client even when emission is disabled; emit drops the line in that case.
        clients[gen] = ClientInfo(userId, clientId)
        emit("BUILT", gen, userId, clientId, null)
    }

    /** Marks a client connected; reports a violation if more than one client is connected. */
    fun connected(gen: Long, detail: (() -> String)? = null) = synchronized(lock) {
        val info = clients[gen]
        // An unknown generation changes no state, but CONNECTED is still emitted, with user and
        // cid printed as "-".
        info?.connected = true
        if (isEnabled) {
            emit("CONNECTED", gen, info?.userId, info?.clientId, detail?.invoke())
        }
        // Counted after marking this client, so with gens 3 and 5 both connected the detail is
        // gens=[3, 5]; emit drops it when disabled.
        val connectedGens = clients.filterValues { it.connected }
        if (connectedGens.size > 1) {
            emit(
                "VIOLATION_MULTI_CONNECTED",
                gen,
                info?.userId,
                info?.clientId,
                "gens=${connectedGens.keys.sorted()}",
            )
        }
    }

    /** Marks a client disconnected; a [terminal] disconnect also terminates it. */
    fun disconnected(gen: Long, terminal: Boolean, detail: () -> String) = synchronized(lock) {
        val info = clients[gen]
        info?.connected = false
        if (isEnabled) {
            emit("DISCONNECTED", gen, info?.userId, info?.clientId, "terminal=$terminal ${detail()}")
        }
        // Runs inside the held lock; JVM monitors are reentrant, so terminated can take the lock
        // again.
        if (terminal) terminated(gen, "no reconnect")
    }

    /** Removes a client from the registry and emits TERMINATED if it was registered. */
    fun terminated(gen: Long, reason: String) = synchronized(lock) {
        // Removing the client first means the TERMINATED line's live count already excludes it.
        val info = clients.remove(gen)
        if (info != null) emit("TERMINATED", gen, info.userId, info.clientId, reason)
    }

    private fun emit(
        ev: String,
        gen: Long?,
        userId: String?,
        clientId: String?,
        detail: String?,
    ) {
        if (!isEnabled) return
        val sb = StringBuilder()
        sb.append("MQTTLC|seq=").append(seq.incrementAndGet())
        sb.append("|ev=").append(ev)
        sb.append("|gen=").append(gen ?: "-")
        sb.append("|cur=").append(currentGeneration())
        sb.append("|user=").append(userId ?: "-")
        // take(8) leaves shorter ids whole, so a 5-character id prints unchanged.
        sb.append("|cid=").append(clientId?.take(8) ?: "-")
        sb.append("|live=").append(liveCount())
        sb.append("|conn=").append(connectedCount())
        // Newlines and pipes are replaced so that a detail cannot break the single-line,
        // pipe-delimited format.
        if (!detail.isNullOrEmpty()) sb.append("|detail=").append(detail.replace('\n', ' ').replace('|', '/'))
        val line = sb.toString()
        try {
            // A sink that throws a RuntimeException is ignored so logging never disrupts the
            // caller; Errors still propagate.
            sink(line)
        } catch (_: RuntimeException) {
            /* diagnostic only — must never throw */
        }
    }
}
