/*
 * Keeps at most one live MQTT v5 connection for the signed-in account and routes its incoming
 * events to registered listeners. Session callbacks put connect requests, stamped with a session
 * epoch, into a relay. The connect queue dequeues them one at a time. For each request it retires
 * the previous client, resolves the username from the user's mid, and builds and connects a new
 * client, which is promoted to active once the broker accepts it. Promotion starts the publish
 * stream and reapplies the auto-subscriptions. Every client carries a generation number, and its
 * listeners, reconnects, events and subscribe retries check that number so a retired client cannot
 * act on its successor. The shared lifecycle, the subscription disposables and the topic
 * subscribe/unsubscribe calls live in the companion, so they are reachable without an instance.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt

import co.amity.rxbridge.toRx3

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.session.component.SessionComponent
import com.elvivik.socialcloud.sdk.core.session.eventbus.NetworkConnectionEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.infra.mqtt.listener.MqttEventListeners
import com.elvivik.socialcloud.sdk.infra.mqtt.payload.MqttPayload
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkActivityType
import com.syvavia.ekosdk.internal.api.EkoEndpoint
import com.syvavia.ekosdk.internal.api.http.NetworkActivityRecorder
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import com.hivemq.client.mqtt.MqttClient
import com.hivemq.client.mqtt.MqttClientState
import com.hivemq.client.mqtt.MqttGlobalPublishFilter
import com.hivemq.client.mqtt.datatypes.MqttQos
import com.hivemq.client.mqtt.lifecycle.MqttClientReconnector
import com.hivemq.client.mqtt.lifecycle.MqttDisconnectSource
import com.hivemq.client.mqtt.mqtt5.Mqtt5RxClient
import com.hivemq.client.mqtt.mqtt5.exceptions.Mqtt5ConnAckException
import com.hivemq.client.mqtt.mqtt5.message.connect.connack.Mqtt5ConnAckReasonCode
import com.hivemq.client.mqtt.mqtt5.message.disconnect.Mqtt5Disconnect
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscribe
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.Mqtt5Unsubscribe

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.processors.FlowableProcessor
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import java.util.concurrent.CompletableFuture

/**
 * A session component that turns establish, destroy and token-expiry callbacks into connect and
 * retire work. All client state lives in the companion, so every instance sees the same active
 * client and the same lifecycle.
 */
class AmityMqttClient(
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus,
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    /** An MQTT client with the account it was connected for. [generation] matches
     *  the listeners to their client so a retired client can't touch the next one. */
    class AuthenticatedMqttClient(
        val clientId: String,
        val account: EkoAccount,
        val mqttClient: Mqtt5RxClient,
        /** Identifies this client's listener closures. */
        val generation: Long = 0,
        /** One pending subscribe retry per topic. */
        val retryDisposables: ConcurrentHashMap<String, Disposable> = ConcurrentHashMap(),
    )

    /** Connect requests, consumed one at a time by the connect queue. */
    private val connectRelay: FlowableProcessor<MqttConnectRequest<EkoAccount>> =
        PublishProcessor.create<MqttConnectRequest<EkoAccount>>().toSerialized()

    /**
     * Holds the connect queue subscription that the init block creates.
     */
    private val disposables = CompositeDisposable()

    /** Bumped whenever the session ends, so requests from an earlier session are dropped. */
    private val sessionEpoch = AtomicLong(0)

    /**
     * Wires the connect queue once per instance. The queue gets a supplier of the current epoch,
     * the debounce window, the computation and io schedulers, a callback for requests whose epoch
     * went stale while queued, and a handler that returns one Completable per dequeued request.
     */
    init {
        /**
         * A supplier is passed rather than a value, so each log entry reads the generation current
         * at the moment it is written.
         */
        MqttLifecycleLog.currentGeneration = { lifecycle.currentGeneration() }
        disposables.add(
            mqttConnectQueue(
                connectRelay,
                { sessionEpoch.get() },
                CONNECT_DEBOUNCE_MS,
                Schedulers.computation(),
                Schedulers.io(),
                { req ->
                    // The session ended while this request sat in the queue.
                    MqttLifecycleLog.event("SKIP", null, req.account.userId) {
                        "session ended after the connect was requested"
                    }
                },
            ) { req ->
                if (isAlreadyConnectedAs(req.account)) {
                    // Completing at once lets the queue move on without touching the connected
                    // client when user, token and device all match.
                    MqttLifecycleLog.event(
                        "SKIP",
                        activeClient?.generation,
                        req.account.userId,
                    ) { "already connected as this user with this token" }
                    Completable.complete()
                } else {
                    // Otherwise the old client is retired before the new one is built. Errors from
                    // retirement are dropped, so a failed disconnect never blocks the new connect.
                    MqttLifecycleLog.event("DEQUEUED", null, req.account.userId) {
                        "epoch=${req.sessionEpoch}"
                    }
                    // Mutually exclusive: retire the old client first.
                    retirePrevious()
                        .onErrorComplete()
                        .andThen(Completable.defer { connect(req.account, req.sessionEpoch) })
                }
            }
                .subscribe(
                    { },
                    {
                        // Reached only if the queue stream itself errors. Its subscription then
                        // ends, so later connect requests are never processed.
                        AmityLog.tag(TAG).e("MQTT connect queue terminated: $it")
                        MqttLifecycleLog.event("QUEUE_TERMINATED", null, null) { "$it" }
                    },
                ),
        )
    }

    /**
     * Session state changes are only logged. Connections are driven solely by establish, destroy,
     * handleTokenExpire and disconnect.
     */
    override fun onSessionStateChange(sessionState: SessionState) {
        AmityLog.tag("SSM3").e("mqtt session change: $sessionState")
    }

    /**
     * Called with the account of a new or refreshed session. The queued request still runs after
     * the debounce. If a kept handshake has been promoted and is connected by then,
     * isAlreadyConnectedAs skips the request.
     */
    override fun establish(account: EkoAccount) {
        AmityLog.tag("SSM3").e("mqtt session establish: ${hashCode()}")

        MqttLifecycleLog.event("ESTABLISH", activeClient?.generation, account.userId) {
            "epoch=${sessionEpoch.get()} active=${activeClient?.account?.userId ?: "-"}"
        }

        // Only checked when no client is active. An active client is left for the queue, which
        // either keeps it or retires it.
        if (activeClient == null) {
            // Example: user A is handshaking and establish arrives for A with the same token and
            // device, so the handshake is kept. If it arrives for user B instead, A's handshake is
            // retired immediately.
            val connectingClient = lifecycle.currentConnecting()
            val shouldKeepConnecting = connectingClient?.account?.let { connectingAccount ->
                isSameMqttSession(connectingAccount, account)
            } ?: false
            if (shouldKeepConnecting) {
                MqttLifecycleLog.event("KEEP_CONNECTING", connectingClient?.generation, account.userId) {
                    "same user and token already connecting"
                }
            } else {
                // A client from a different session may still be handshaking. Retire
                // it now instead of waiting for the debounced queue.
                retireConnectingClient()
            }
        }

        // The epoch is captured now. A destroy, token expiry or disconnect before dequeue bumps
        // the epoch, and the request is then dropped by the queue or by the check in connect.
        connectRelay.onNext(MqttConnectRequest(account, sessionEpoch.get()))
    }

    /**
     * The epoch is bumped before the teardown starts, so a request dequeued during the teardown
     * fails the epoch check in connect instead of opening a new client.
     */
    override fun destroy() {
        MqttLifecycleLog.event("SESSION_END", activeClient?.generation, null) {
            "destroy (logout / termination)"
        }
        // Invalidate any connect still in flight.
        sessionEpoch.incrementAndGet()
        // Drop the server session.
        stopCurrentClient(cleanDisconnect = true)
    }

    /**
     * The plain disconnect leaves the broker's session alive for the expiry interval requested at
     * connect, 1800 s. A later connect with the same client identifier and cleanStart(false) can
     * then resume it.
     */
    override fun handleTokenExpire() {
        MqttLifecycleLog.event("SESSION_END", activeClient?.generation, null) {
            "token expired"
        }
        // Same as destroy(): invalidate any connect that loses the race with this teardown.
        sessionEpoch.incrementAndGet()
        // Keep the server session.
        stopCurrentClient(cleanDisconnect = false)
    }

    /** User-initiated disconnect; reconnects only on a new establish. */
    fun disconnect(): Completable {
        // Deferred so the epoch bump and the retirement happen when the caller subscribes, not
        // when disconnect() is called. Unlike stopCurrentClient, errors from the active client's
        // disconnect reach the caller.
        return Completable.defer {
            MqttLifecycleLog.event("DISCONNECT_API", activeClient?.generation, null)
            sessionEpoch.incrementAndGet()
            retireCurrentClients(cleanDisconnect = false)
        }
    }

    /**
     * True only when the active client is connected, its generation is still current, and it
     * matches the requested user, token and device. Example: same user with a refreshed token
     * gives false, so the queue retires the client and reconnects with the new token.
     */
    private fun isAlreadyConnectedAs(account: EkoAccount): Boolean {
        val client = activeClient ?: return false
        return shouldKeepConnection(
            client.account,
            client.mqttClient.state == MqttClientState.CONNECTED,
            lifecycle.isCurrent(client.generation),
            account,
        )
    }

    /** Terminate the client(s) in the background. */
    private fun stopCurrentClient(cleanDisconnect: Boolean) {
        // Errors are swallowed and the Disposable is not kept, so the teardown cannot be cancelled
        // and cannot fail the caller.
        retireCurrentClients(cleanDisconnect)
            .onErrorComplete()
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /** Stop the previous client(s) before connecting their replacement. */
    private fun retirePrevious(): Completable {
        // Deferring delays the retirement until the queue subscribes to this request's chain,
        // rather than running it while the chain is assembled.
        return Completable.defer {
            retireCurrentClients(cleanDisconnect = false)
        }
    }

    /** Release ownership, then disconnect both the active and connecting client. */
    private fun retireCurrentClients(cleanDisconnect: Boolean): Completable {
        // The callback clears the companion's subscriptions (event stream, auto-subscribe, retry
        // timers), which disposes them. It also resets the auto-subscription registry, so the next
        // promoted client re-applies the default topics.
        val retired = lifecycle.retireCurrent {
            // Drop every subscription of the retired client.
            subscriptions.clear()
            // The next client must subscribe to the default topics again.
            MqttAutoSubscriptionRegistry.resetToDefault()
        }
        // Nothing was active or connecting, so there is nothing to disconnect.
        return if (retired.isEmpty()) {
            Completable.complete()
        } else {
            // The disconnects run concurrently, and the merged Completable completes when all of
            // them have completed. The first error is passed on, which retirePrevious then
            // suppresses.
            Completable.merge(
                retired.map { client ->
                    if (client.wasActive) {
                        // Only the active client honours cleanDisconnect and has its pending
                        // subscribe retries cancelled.
                        disconnectRetiredActive(client.client, cleanDisconnect)
                    } else {
                        // A client that was still connecting is disconnected fire-and-forget with
                        // a plain disconnect. This Completable completes once that disconnect is
                        // scheduled, not when it finishes.
                        Completable.fromAction {
                            MqttLifecycleLog.event("RETIRE_CONNECTING", client.generation, null) {
                                "state=${client.client.mqttClient.state}"
                            }
                            disconnectRetired(
                                client.client.mqttClient,
                                client.generation,
                                "retired while connecting",
                            )
                        }
                    }
                },
            )
        }
    }

    /**
     * Retires only the connecting client and leaves any active client alone. It returns at once
     * when nothing is connecting.
     */
    private fun retireConnectingClient() {
        val (connectingClient, generation) = lifecycle.retireConnecting() ?: return

        MqttLifecycleLog.event("RETIRE_CONNECTING", generation, null) {
            "state=${connectingClient.mqttClient.state}"
        }

        disconnectRetired(
            client = connectingClient.mqttClient,
            generation = generation,
            reason = "retired while connecting",
        )
    }

    /** Disconnect a retired client (best-effort) and log it as terminated once
     *  it is disconnected. */
    private fun disconnectRetired(client: Mqtt5RxClient, generation: Long, reason: String) {
        // onErrorComplete makes a failed disconnect still reach doFinally. The terminated log is
        // then written only if the client really ended up DISCONNECTED.
        client.disconnect()
            .toRx3()
            .onErrorComplete()
            .doFinally { markTerminatedIfDisconnected(client, generation, reason) }
            .subscribeOn(Schedulers.io())
            // We do not hold this Disposable — retirement is fire-and-forget.
            .subscribe()
    }

    /** Only a fully DISCONNECTED client is terminal. */
    internal fun markTerminatedIfDisconnected(
        client: Mqtt5RxClient,
        generation: Long,
        reason: String,
    ) {
        // A client that is still connecting or reconnecting is not logged here. It can still be
        // logged as terminated later by cancelReconnectIfRetired.
        if (client.state == MqttClientState.DISCONNECTED) {
            MqttLifecycleLog.terminated(generation, reason)
        }
    }

    /**
     * Connect MQTT
     */
    private fun connect(
        account: EkoAccount,
        requestEpoch: Long,
    ): Completable {
        // Identifies this connect in the log and matches its listeners to it.
        val generation = lifecycle.nextGeneration()
        // The generation is drawn before this check, so even a skipped request consumes a number
        // and its SKIP entry carries one. Example: enqueued at epoch 3, then destroy raises it to
        // 4 while the old client retires, so this request is skipped.
        if (requestEpoch != sessionEpoch.get()) {
            MqttLifecycleLog.event("SKIP", generation, account.userId) {
                "session ended while the previous client was being retired"
            }
            return Completable.complete()
        }
        // The username is the cached mid, or else a user fetch followed by a second read. The
        // isCurrent check stops the fetch retries and the second read once this generation is no
        // longer current.
        return resolveMqttUsername(
            { UserDatabase.get().userDao().getByIdNow(account.userId)?.mid },
            { UserRepository().fetchAndSave(account.userId) },
            { lifecycle.isCurrent(generation) },
        )
            .doOnComplete {
                // Maybe's doOnComplete fires only when it completes empty, never when a username
                // is emitted. An empty result therefore means no connect, and the Completable
                // simply completes.
                AmityLog.tag(TAG).e("Not connecting userId: ${account.userId}: no MQTT username (user has no mid, or the session ended while fetching it)")
                MqttLifecycleLog.event("SKIP", generation, account.userId) {
                    "no MQTT username (user has no mid, or retired while fetching it)"
                }
            }
            .doOnError {
                // The error is logged here and still passed on, so the queue handler's Completable
                // fails with it.
                AmityLog.tag(TAG).e("Not connecting userId: ${account.userId}: failed to fetch the user for the MQTT username: ${it.message}")
                MqttLifecycleLog.event("SKIP", generation, account.userId) {
                    "user fetch for the MQTT username failed: ${it.message}"
                }
            }
            .flatMapCompletable { userName ->
                if (!lifecycle.isCurrent(generation)) {
                    // Retired while fetching — don't build (and open) a client nobody will close.
                    Completable.complete()
                } else {
                    // The current check is repeated after the fetch, because retirement may have
                    // happened while the user was being fetched.
                    connectClient(account, userName, generation)
                }
            }
    }

    /**
     * Builds the client, registers it as connecting, connects it, then either promotes it or
     * disconnects it as stale. The whole connect races the generation's retirement.
     */
    private fun connectClient(account: EkoAccount, username: String, generation: Long): Completable {
        // Every connect from the same device uses the same client identifier. That is what lets
        // the broker match the persistent session requested with cleanStart(false).
        val clientId = generateClientId(account)
        // The access token is sent as the MQTT password, encoded as UTF-8 bytes by Kotlin's
        // default toByteArray.
        val password = account.accessToken.toByteArray()

        // A build failure is logged and completes, so the queue carries on. No client is
        // registered for this generation.
        val mqttClient = try {
            initMqttClient(
                clientId = clientId,
                username = username,
                accessToken = password,
                generation = generation,
            )
        } catch (e: Exception) {
            MqttLifecycleLog.event("BUILD_FAILED", generation, account.userId) { "$e" }
            return Completable.complete()
        }
        MqttLifecycleLog.built(generation, account.userId, clientId)

        // Each client gets its own empty retry map, so retries of an older client never mix with
        // this one.
        val newClient = AuthenticatedMqttClient(
            clientId = clientId,
            account = account,
            mqttClient = mqttClient,
            generation = generation,
        )

        // Skip the connect if this generation was retired before it could start.
        if (!lifecycle.startConnecting(generation, newClient)) {
            // startConnecting refused this generation, so a retirement already happened. The built
            // client is never connected and needs no disconnect.
            MqttLifecycleLog.terminated(generation, "retired before its first connect")
            return Completable.complete()
        }
        MqttLifecycleLog.event("CONNECTING", generation, null)

        // cleanStart(false) with an 1800 s session expiry asks the broker to keep subscriptions
        // and queued messages across disconnects. keepAlive requests 30 s. ignoreElement turns the
        // ConnAck into plain completion.
        val connect = mqttClient.connectWith()
            .cleanStart(false)
            .sessionExpiryInterval(SESSION_EXPIRY_INTERVAL_SECONDS)
            .keepAlive(KEEP_ALIVE_SECONDS)
            .applyConnect()
            .ignoreElement()
            .toRx3()
            .doOnSubscribe {
                AmityLog.tag(TAG).e("Connecting client: $clientId userId: ${account.userId}")
            }
            .doOnComplete {
                // promote reports whether this generation became the active client. The callback
                // starts the event stream before auto-subscribing.
                val promoted = lifecycle.promote(generation, newClient) {
                    // Listen for publishes before subscribing so no early event is missed.
                    addClientListeners(newClient)
                    autoSubscribe()
                }
                if (promoted) {
                    AmityLog.tag(TAG).e("Connected client: $clientId userId: ${account.userId}")
                    MqttLifecycleLog.event("PROMOTED", generation, null) { "active client" }
                } else {
                    // Retired while handshaking; disconnect it.
                    AmityLog.tag(TAG).e("Connected a retired client, disconnecting it: userId: ${account.userId}")
                    MqttLifecycleLog.event("STALE_CONNACK", generation, null) {
                        "retired while connecting; disconnecting it"
                    }
                    // The broker accepted a client that was retired during its handshake, so it is
                    // closed here because nothing else owns it.
                    disconnectRetired(mqttClient, generation, "stale CONNACK disconnected")
                }
            }
            .doOnError {
                AmityLog.tag(TAG).e("Connection exception: ${it.message}")
                MqttLifecycleLog.event("CONNECT_FAILED", generation, null) { "$it" }
                // A failed first connect is logged as terminated only if the client is fully
                // DISCONNECTED.
                markTerminatedIfDisconnected(mqttClient, generation, "first connect failed")
            }
            // A connect that fails after its generation retired has lost the race below already;
            // its error has no one to go to, so it completes instead.
            .onErrorResumeNext { if (lifecycle.isCurrent(generation)) Completable.error(it) else Completable.complete() }

        // `ambWith` instead of returning early: a retired queued connect would otherwise
        // never complete and stall every request behind it.
        return connect.ambWith(
            lifecycle
                .retired(generation)
                .observeOn(Schedulers.io())
                .doOnComplete {
                    // Runs when retirement wins the ambWith race. The connect subscription is
                    // disposed at that point, and the queue stops waiting for this request.
                    MqttLifecycleLog.event("CONNECT_ABANDONED", generation, null) {
                        "retired while connecting; queue released"
                    }
                },
        )
    }

    /**
     * The device identifier doubles as the MQTT client identifier.
     */
    private fun generateClientId(newAccount: EkoAccount): String =
        newAccount.deviceId

    /**
     * Builds the client without connecting it. Both listeners capture the generation, so every
     * callback, including those from automatic reconnects, can tell whether its client has been
     * retired.
     */
    private fun initMqttClient(
        clientId: String,
        username: String,
        accessToken: ByteArray,
        generation: Long,
    ): Mqtt5RxClient {
        // The listeners below must disconnect their own client once it retires, but
        // it does not exist until buildRx() returns.
        val selfRef = AtomicReference<Mqtt5RxClient?>()

        // TLS on port 443 with the default SSL configuration, simple username/password auth, and
        // automatic reconnect with the default backoff.
        val client = MqttClient.builder()
            .useMqttVersion5()
            .identifier(clientId)
            .serverHost(EkoEndpoint.mqttUrl)
            .serverPort(443)
            .sslWithDefaultConfig()
            .simpleAuth()
            .username(username)
            .password(accessToken)
            .applySimpleAuth()
            .automaticReconnectWithDefaultConfig()
            .addConnectedListener {
                // Also runs after every successful automatic reconnect, not only after the first
                // connect.
                AmityLog.tag(TAG).e("mqtt connected")
                // Log the keep-alive the broker granted.
                MqttLifecycleLog.connected(generation) {
                    // connectionConfig is optional, and "?" is logged when it is absent.
                    val granted = it.clientConfig.connectionConfig
                        .map { config -> "${config.keepAlive}" }
                        .orElse("?")
                    "keepAlive=$granted"
                }
                if (NetworkActivityRecorder.isActive()) {
                    NetworkActivityRecorder.recordStateChange(
                        AmityNetworkActivityType.MQTT_STATE,
                        "MQTT",
                        "connected",
                    )
                }
                // An automatic reconnect of a retired client can still succeed, and this listener
                // closes it again. selfRef is set before any connect can start, so it is filled by
                // the time this runs.
                if (!lifecycle.isCurrent(generation)) {
                    MqttLifecycleLog.event("STALE_CONNECTED", generation, null) {
                        "retired client connected; disconnecting it"
                    }
                    selfRef.get()?.let { client ->
                        disconnectRetired(client, generation, "stale client disconnected")
                    }
                }
            }
            .addDisconnectedListener {
                val cause = it.cause

                // Suppressed when this client's generation is no longer current, or when the
                // broker rejected the handshake with a permanent reason code.
                val suppressReconnect = shouldSuppressMqttReconnect(
                    listenerGeneration = generation,
                    currentGeneration = lifecycle.currentGeneration(),
                    cause = cause,
                )

                // reconnect(false) overrides the automatic reconnect for this disconnect, which
                // ends the client's backoff loop.
                if (suppressReconnect) {
                    // Cancel the client's automatic backoff loop. Retired
                    // and permanently rejected clients stay out of the session.
                    it.reconnector.reconnect(false)
                } else if (it.reconnector.isReconnect) {
                    // Reconnect as soon as the network returns, or after the usual backoff.
                    it.reconnector.reconnectWhenNetworkReturns(generation)
                }

                AmityLog.tag(TAG).e(
                    "mqtt disconnected " +
                            "|| generation: $generation/${lifecycle.currentGeneration()} " +
                            "|| suppressReconnect: $suppressReconnect",
                )
                AmityLog.tag(TAG).e("mqtt disconnected || cause: $cause")

                // A suppressed reconnect or a user-initiated disconnect ends this client.
                val terminalExpected =
                    suppressReconnect || it.source == MqttDisconnectSource.USER
                MqttLifecycleLog.disconnected(generation, terminalExpected) {
                    "source=${it.source} suppressReconnect=$suppressReconnect cause=$cause"
                }
                if (NetworkActivityRecorder.isActive()) {
                    NetworkActivityRecorder.recordStateChange(
                        AmityNetworkActivityType.MQTT_STATE,
                        "MQTT",
                        "disconnected",
                        "connected",
                        cause.message,
                    )
                }
            }
            .buildRx()
        // Filled right after building, before the caller can connect the client, so the connected
        // listener can reach it.
        selfRef.set(client)
        return client
    }

    /**
     * Reconnect as soon as the network returns, or once the backoff delay has
     * passed, whichever comes first.
     */
    private fun MqttClientReconnector.reconnectWhenNetworkReturns(
        generation: Long,
    ) {
        // The backoff the automatic-reconnect configuration has already set for this attempt.
        val backoffMs = getDelay(TimeUnit.MILLISECONDS)

        // Mark ready when either the backoff or the network event fires.
        val backoffElapsedOrNetworkBack =
            CompletableFuture<Unit>()
        // The future completes on whichever comes first, the backoff timer or the next "internet
        // connected" event. onErrorComplete makes an error complete it too, so the reconnect is
        // never stranded.
        Completable.ambArray(
            Completable.timer(backoffMs, TimeUnit.MILLISECONDS),

            // NetworkConnectionEventBus replays the current state, so skip it.
            NetworkConnectionEventBus.observe()
                .skip(if (NetworkConnectionEventBus.currentEvent != null) 1L else 0L)
                .filter { isInternetConnected(it) }
                .firstElement()
                .ignoreElement(),
        ).onErrorComplete()
            .subscribe {
                backoffElapsedOrNetworkBack.complete(Unit)
            }

        // delay(0) removes the extra wait, so the reconnect is gated only by the future. When the
        // future completes, the callback cancels the reconnect if this generation was retired in
        // the meantime.
        val reconnectWhenNetworkReturnsConfig = delay(0, TimeUnit.MILLISECONDS)
        reconnectWhenNetworkReturnsConfig.reconnectWhen(backoffElapsedOrNetworkBack) { _, _ ->
            cancelReconnectIfRetired(
                isCurrent = lifecycle.isCurrent(generation),
                generation = generation,
            ) {
                reconnect(false)
            }
        }
    }

    /** Disconnect the retired active client, cancelling its pending subscribe
     *  retries. With [cleanDisconnect] the server session is dropped. */
    private fun disconnectRetiredActive(
        client: AuthenticatedMqttClient,
        cleanDisconnect: Boolean,
    ): Completable {
        // Stop old retries immediately.
        val pending = ArrayList<Disposable>(client.retryDisposables.size)
        // Collects and removes every retry entry in one pass, then disposes them outside the map
        // iteration.
        client.retryDisposables.values.removeIf { pending.add(it); true }
        pending.forEach { it.dispose() }

        // Session expiry 0 makes the server drop the session.
        val disconnect = if (cleanDisconnect) {
            // MQTT v5 session expiry 0 on DISCONNECT makes the broker discard the session and its
            // queued messages.
            Mqtt5Disconnect.builder()
                .sessionExpiryInterval(SESSION_EXPIRY_ON_LOGOUT_SECONDS)
                .build()
                .let { client.mqttClient.disconnect(it) }
        } else {
            client.mqttClient.disconnect()
        }

        // The terminated check in doFinally runs after completion, error or disposal. The log is
        // written only if the client actually reached DISCONNECTED.
        return disconnect
            .toRx3()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                AmityLog.tag(TAG).e("Disconnecting client: ${client.clientId} userId: ${client.account.userId}")
                MqttLifecycleLog.event("RETIRE", client.generation, null) {
                    "disconnecting the active client dropSession=$cleanDisconnect"
                }
            }
            .doOnComplete {
                AmityLog.tag(TAG).e("Disconnected client: ${client.clientId} userId: ${client.account.userId}")
            }
            .doOnError {
                AmityLog.tag(TAG).e("Disconnect error: ${it.message}")
                MqttLifecycleLog.event("RETIRE_ERROR", client.generation, null) { "$it" }
            }
            .doFinally {
                markTerminatedIfDisconnected(client.mqttClient, client.generation, "retired")
            }
    }

    /**
     * Route every publish of the client to its event listener, dropping events
     * once the client's generation no longer delivers them.
     */
    private fun createEventSubscription(client: AuthenticatedMqttClient): Disposable {
        // Receives every publish of this client, whatever the topic. The stream lasts until the
        // companion's subscriptions are cleared on retirement.
        return client.mqttClient.publishes(MqttGlobalPublishFilter.ALL)
            .toRx3()
            .subscribeOn(Schedulers.io())
            .doOnNext { msg ->
                if (!lifecycle.deliversEvents(client.generation)) {
                    // A retired client may still deliver events; drop them.
                    MqttLifecycleLog.event("DROPPED_STALE_EVENT", client.generation, null) {
                        "topic=${msg.topic}"
                    }
                    // Stale events are dropped before parsing, so no listener ever sees data from
                    // a retired client.
                    return@doOnNext
                }
                try {
                    // Payloads are decoded as UTF-8 JSON text.
                    val msgPayload = String(msg.payloadAsBytes, Charsets.UTF_8)
                    AmityLog.tag(TAG).d("received event: $msgPayload")

                    if (NetworkActivityRecorder.isActive()) {
                        NetworkActivityRecorder.recordMqttMessage(
                            msg.topic.toString(),
                            msgPayload,
                            msg.qos.code,
                        )
                    }

                    // Malformed JSON throws here and is caught below, so one bad message never
                    // ends the publish stream.
                    val payload = EkoGson.get().fromJson<MqttPayload>(
                        msgPayload,
                        MqttPayload::class.java,
                    )

                    MqttLifecycleLog.event("RECEIVED", client.generation, null) {
                        "event=${payload.eventType} topic=${msg.topic}"
                    }

                    // Generic listener dispatch. Events without a registered
                    // listener are ignored.
                    MqttEventListeners.getMap()[payload.eventType]?.let { listener ->
                        payload.data?.let {
                            listener.onEvent(it)
                        }
                    }
                } catch (e: Exception) {
                    // Catching inside doOnNext keeps the stream alive, because an exception
                    // escaping would terminate it.
                    AmityLog.tag(TAG).e(e, "Payload processing error")
                }
            }
            .doOnError { error ->
                AmityLog.tag(TAG).e("Event subscription error: $error")
            }
            .subscribe({}, {})
    }

    /**
     * The event subscription is tracked in the shared subscriptions, so retirement's clear()
     * disposes it together with the client.
     */
    private fun addClientListeners(client: AuthenticatedMqttClient) {
        val eventSubscription = createEventSubscription(client)
        subscriptions.add(eventSubscription)
    }

    /**
     * Also tracked, so an in-flight auto-subscribe is cancelled if the client retires first.
     */
    private fun autoSubscribe() {
        // Apply the registered subscriptions to the new client.
        subscriptions.add(
            MqttAutoSubscriptionRegistry.applyAll()
                .subscribeOn(Schedulers.io())
                .doOnError {
                    AmityLog.tag(TAG).e("Auto Subscribe error: $it")
                }
                .subscribe({}, {}),
        )
    }

    /**
     * Companion state is shared by all instances: one lifecycle, one active client and one set of
     * client-bound disposables.
     */
    companion object {
        val TAG = "AmityMqtt"

        /** Coalesces connect requests that arrive within this window into one. */
        private const val CONNECT_DEBOUNCE_MS = 500L

        /** MQTTv5 Keep Alive requested on connect. */
        const val KEEP_ALIVE_SECONDS = 30
        /**
         * Attempts are numbered from 0. Attempts 0 and 1 schedule retries and attempt 2 gives up,
         * so there are at most three subscribes in total.
         */
        private const val MAX_RETRIES = 2
        /**
         * Delays are 1000 ms doubling and capped at 5000 ms: attempt 0 gives 1000, 1 gives 2000, 2
         * gives 4000, and 3 or later gives 5000.
         */
        private const val RETRY_BASE_DELAY_MS = 1_000L
        private const val RETRY_MAX_DELAY_MS = 5_000L

        /**
         * Every disposable bound to the current client: event stream, auto-subscribe, retry timers
         * and retries. Retirement clears and disposes them all at once.
         */
        private val subscriptions = CompositeDisposable()

        /** Client-generation lifecycle. See [MqttClientLifecycle]. */
        internal val lifecycle = MqttClientLifecycle<AuthenticatedMqttClient>()

        /** Currently active client, or `null`. See [MqttClientLifecycle.active]. */
        internal val activeClient: AuthenticatedMqttClient? get() = lifecycle.active

        /**
         * True for a retired generation, or for a handshake the broker rejected
         * for good.
         */
        internal fun shouldSuppressMqttReconnect(
            listenerGeneration: Long,
            currentGeneration: Long,
            cause: Throwable?,
        ): Boolean {
            // A generation mismatch suppresses the reconnect whatever the cause.
            if (listenerGeneration != currentGeneration) return true
            // The reason code is null when the cause is not a ConnAck rejection, such as a network
            // loss, and then the reconnect is allowed. The four listed codes are rejections that
            // an identical retry cannot overcome.
            val reasonCode =
                (cause as? Mqtt5ConnAckException)
                    ?.mqttMessage
                    ?.reasonCode
            return reasonCode == Mqtt5ConnAckReasonCode.CLIENT_IDENTIFIER_NOT_VALID ||
                reasonCode == Mqtt5ConnAckReasonCode.UNSUPPORTED_PROTOCOL_VERSION ||
                reasonCode == Mqtt5ConnAckReasonCode.BAD_USER_NAME_OR_PASSWORD ||
                reasonCode == Mqtt5ConnAckReasonCode.BANNED
        }

        /**
         * A scheduled automatic reconnect must disappear as soon as its client or
         * session is no longer current. Otherwise a disconnect of client A can
         * reconnect after client B has started.
         */
        internal fun cancelReconnectIfRetired(
            isCurrent: Boolean,
            generation: Long,
            cancel: () -> Unit,
        ): Boolean {
            // A current generation keeps its reconnect and nothing is logged.
            if (isCurrent) return false

            cancel()
            MqttLifecycleLog.terminated(
                generation,
                "retired while waiting to reconnect; scheduled reconnect cancelled",
            )
            return true
        }

        /** The same MQTT session means the same account, token and client identity. */
        internal fun isSameMqttSession(current: EkoAccount, requested: EkoAccount): Boolean =
            current.userId == requested.userId &&
                current.accessToken == requested.accessToken &&
                current.deviceId == requested.deviceId

        /** A connected MQTT client may be reused only when it is the current generation and has the same account, token and client identity. */
        internal fun shouldKeepConnection(
            activeAccount: EkoAccount,
            connected: Boolean,
            activeIsCurrent: Boolean,
            requested: EkoAccount,
        ): Boolean =
            connected &&
                activeIsCurrent &&
                isSameMqttSession(activeAccount, requested)

        /** 1 s … 5 s, doubling per attempt, for the subscribe retries. */
        internal fun backoffDelayMs(attempt: Int): Long =
            minOf(RETRY_BASE_DELAY_MS * (1L shl attempt), RETRY_MAX_DELAY_MS)

        /**
         * Resolve the MQTT username as the user's `mid`: the cached value if
         * present, otherwise fetch the user (retrying while still current) and
         * read it again. Completes empty when there is no `mid` or the connect
         * is no longer current.
         */
        internal fun resolveMqttUsername(
            readCachedMid: () -> String?,
            fetchUser: () -> Completable,
            isCurrent: () -> Boolean,
            scheduler: Scheduler = Schedulers.computation(),
        ): Maybe<String> {
            // A blank mid counts as absent. The takeIf null makes fromCallable complete empty,
            // which leads to the fetch.
            val cached = Maybe.fromCallable {
                readCachedMid()?.takeIf(String::isNotBlank)
            }
            // Deferring calls fetchUser again on each retry's resubscription.
            val fetchedMid = Completable.defer { fetchUser() }
                .retryWhen { errors ->
                    var attempt = 0
                    // The attempt counter is reset for each subscription. Retries have no cap and
                    // continue while the generation is current and the error is retriable, with
                    // waits of 1, 2, 4, 8, 16, 30, 30 s and so on.
                    errors.flatMap { error ->
                        if (isCurrent() && isRetriableUserFetchError(error)) {
                            // Each timer emission resubscribes the fetch.
                            Flowable.timer(userFetchBackoffMs(attempt++), TimeUnit.MILLISECONDS, scheduler)
                        } else {
                            // A non-retriable error, or retirement, ends the retries with this
                            // error and sends it downstream.
                            Flowable.error<Long>(error)
                        }
                    }
                }
                .andThen(
                    Maybe.defer {
                        // cached is a fromCallable, so subscribing again re-reads the mid that the
                        // fetch just saved. A retired generation yields empty instead.
                        if (isCurrent()) cached
                        else Maybe.empty()
                    },
                )
            // The fetch runs only when the cached read comes back empty.
            return cached.switchIfEmpty(fetchedMid)
        }

        /** Errors worth retrying the user fetch for. */
        internal fun isRetriableUserFetchError(error: Throwable): Boolean =
            when (AmityError.from(error)) {
                // These four kinds are retried. Any other AmityError fails the username resolution
                // at once.
                AmityError.CONNECTION_ERROR,
                AmityError.UNKNOWN,
                AmityError.BUSINESS_ERROR,
                AmityError.RPC_RATE_LIMIT_ERROR,
                -> true

                else -> false
            }

        /** 1 s, doubling per attempt, up to 30 s. */
        internal fun userFetchBackoffMs(attempt: Int): Long =
            minOf(USER_FETCH_BASE_DELAY_MS * (1L shl attempt.coerceIn(0, 5)), USER_FETCH_MAX_DELAY_MS)

        /**
         * With the exponent capped at 5, the raw delay tops out at 32000 ms, which this 30000 ms
         * limit clips.
         */
        private const val USER_FETCH_BASE_DELAY_MS = 1_000L
        private const val USER_FETCH_MAX_DELAY_MS = 30_000L

        /** Send the subscription to the broker. */
        internal fun subscribeToMqttTopic(
            client: Mqtt5RxClient,
            topic: String,
        ): Completable = client.subscribe(
            Mqtt5Subscribe.builder()
                .topicFilter(topic)
                .qos(MqttQos.AT_LEAST_ONCE)
                .build(),
        )
            .toRx3()
            .doOnSuccess { ack ->
                AmityLog.tag(TAG).d("MQTT: Subscribed to $topic with ${ack.reasonCodes}")
            }
            .onErrorResumeNext { error ->
                AmityLog.tag(TAG).e("MQTT: Failed to subscribe to $topic: $error")
                // Logs and rethrows, so the failure reaches subscribeWithRetry's error handling.
                Single.error(error)
            }
            .ignoreElement()

        /** Subscribe to [topic], retrying with exponential backoff up to
         *  [MAX_RETRIES] times. Every pending retry is tracked in
         *  [AuthenticatedMqttClient.retryDisposables] so it dies with the client. */
        internal fun subscribeWithRetry(
            topic: String,
            client: Mqtt5RxClient,
            authClient: AuthenticatedMqttClient,
            attempt: Int,
        ): Completable =
            subscribeToMqttTopic(client, topic)
                // Only a subscribe that went through drops the topic's entry; a failed one leaves
                // its scheduled retry there for unsubscribe or retirement to cancel.
                .doOnComplete { authClient.retryDisposables.remove(topic) }
                .onErrorResumeNext { _ ->
                    // A retired client's subscription is not retried.
                    if (!lifecycle.isCurrent(authClient.generation)) {
                        // The error is swallowed, so a retired client's failed subscribe neither
                        // retries nor fails the caller.
                        MqttLifecycleLog.event("RETRY_ABANDONED", authClient.generation, null) {
                            "retired client's subscription failed: topic=$topic"
                        }
                        Completable.complete()
                    } else if (attempt < MAX_RETRIES) {
                        // Example: attempt 1 waits backoffDelayMs(1) = 2000 ms before attempt 2.
                        val delayMs = backoffDelayMs(attempt)
                        AmityLog.tag(TAG).d("MQTT: Scheduling retry ${attempt + 1} for: $topic")
                        // The returned Completable completes right away, and the retry runs on its
                        // own behind the timer.
                        Completable.timer(delayMs, TimeUnit.MILLISECONDS)
                            .subscribe {
                                // Re-resolve the client: a newer active client may exist by now.
                                val retryClient = activeClient
                                // With no active client when the timer fires, the retry is
                                // dropped.
                                if (retryClient != null) {
                                    val retryDisposable =
                                        subscribeWithRetry(topic, retryClient.mqttClient, retryClient, attempt + 1)
                                            .onErrorComplete()
                                            .subscribe()
                                    // The retry is stored under the client that runs it, so that
                                    // client's retirement or an unsubscribe cancels it.
                                    retryClient.retryDisposables[topic] = retryDisposable
                                    subscriptions.add(retryDisposable)
                                }
                            }
                            .let {
                                // Cancelled by unsubscribe, or by client retirement via clear().
                                authClient.retryDisposables[topic] = it
                                // Also tracked in the shared subscriptions, so clear() on
                                // retirement disposes the pending timer.
                                subscriptions.add(it)
                            }
                        // The failure is handed to the background retry, so this subscribe call
                        // itself completes successfully.
                        Completable.complete()
                    } else {
                        AmityLog.tag(TAG).e("MQTT: Exhausted all retries for subscribing to $topic")
                        // After the last retry the failure is logged and swallowed.
                        Completable.complete()
                    }
                }

        /** Subscribe the active client to the topic of [mqttTopic]. */
        fun subscribe(
            mqttTopic: AmityTopic,
        ): Completable =
            mqttTopic.generateTopic()
                .flatMapCompletable { topic ->
                    activeClient?.let { authClient ->
                        getCurrentClient()
                            .flatMapCompletable { client ->
                                subscribeWithRetry(topic, client, authClient, 0)
                            }
                    } ?: Completable.error(
                        AmityException.create("Failed to subscribe", null, AmityError.UNKNOWN),
                    )
                }

        /**
         * First cancels a pending retry for this topic on the active client, so it cannot re-add
         * the subscription, then sends UNSUBSCRIBE. Errors when no client is active.
         */
        fun unsubscribe(
            mqttTopic: AmityTopic,
        ): Completable =
            mqttTopic.generateTopic()
                .flatMapCompletable { topic ->
                    activeClient?.retryDisposables?.remove(topic)?.dispose()
                    AmityLog.tag(TAG).d("MQTT: Cancelled pending retry for $topic (if any)")
                    // Fails with the same "Failed to subscribe" error as subscribe when no client
                    // is active.
                    getCurrentClient()
                        .flatMapCompletable { client ->
                            client.unsubscribe(
                                Mqtt5Unsubscribe.builder().topicFilter(topic).build(),
                            )
                                .toRx3()
                                .doOnSuccess { ack ->
                                    AmityLog.tag(TAG).d("MQTT: Unsubscribed from $topic with ${ack.reasonCodes}")
                                }
                                .onErrorResumeNext { error ->
                                    AmityLog.tag(TAG).e("MQTT: Failed to unsubscribe from $topic: $error")
                                    // Logs and rethrows, so the caller sees the unsubscribe
                                    // failure.
                                    Single.error(error)
                                }
                                .ignoreElement()
                        }
                }

        /** Errors if there is no active MQTT client at the moment. */
        private fun getCurrentClient(): Single<Mqtt5RxClient> {
            // Reads the active client once, so the returned Single holds that client even if a
            // newer one is promoted later.
            val client = activeClient?.mqttClient
            return if (client == null) {
                Single.error(AmityException.create("Failed to subscribe", null, AmityError.UNKNOWN))
            } else {
                Single.just(client)
            }
        }

        /** MQTTv5 Session Expiry requested on connect; the server keeps the
         *  session this long after a disconnect. */
        private const val SESSION_EXPIRY_INTERVAL_SECONDS = 1_800L

        /** MQTTv5 Session Expiry 0 makes the server destroy the session and its
         *  queued messages on disconnect. */
        private const val SESSION_EXPIRY_ON_LOGOUT_SECONDS = 0L
    }
}
