/*
 * Keeps one socket.io connection for the signed-in account, held in companion state that every
 * instance shares. Each establish call tears down the previous socket and its OkHttp dispatcher,
 * then builds a new websocket-only client. That client sends the access token header on every
 * transport request and forwards its lifecycle events into a replaying relay. It also reconnects
 * after a server-initiated disconnect and turns a global-ban error into a ban event plus a
 * terminated session state. The destroy, handleTokenExpire and disconnect calls all run the same
 * teardown.
 */
package com.syvavia.ekosdk.internal.api

import android.annotation.SuppressLint
import com.elvivik.socialcloud.sdk.core.session.component.SessionComponent
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.session.AmityGlobalBanEvent
import com.syvavia.ekosdk.internal.api.event.SocketEventListener
import com.syvavia.ekosdk.internal.api.event.StreamDidFlagListener
import com.syvavia.ekosdk.internal.api.event.StreamDidStartListener
import com.syvavia.ekosdk.internal.api.event.StreamDidStopListener
import com.syvavia.ekosdk.internal.api.event.StreamDidTerminateListener
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import com.google.common.collect.ImmutableSet
import com.google.gson.JsonParser
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.engineio.client.Transport
import java.util.Arrays
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

@Deprecated("")
class EkoSocket(sessionLifeCycleEventBus: SessionLifeCycleEventBus, sessionStateEventBus: SessionStateEventBus) : SessionComponent(sessionLifeCycleEventBus,sessionStateEventBus) {

    companion object {
        private val TAG = EkoSocket::class.java.name

        /**
         * terminateSocket compares against this instance by identity, so teardown before any
         * establish skips calling disconnect.
         */
        private val PROXY: Socket = Socket(null, null, null)

        private val rpcId = AtomicInteger(0)

        private var currentAccount: EkoAccount = EkoAccount.create("seed")

        private var currentSocket: Socket = PROXY
        /**
         * terminateSocket shuts down this dispatcher's executor, so init creates a new dispatcher
         * for each socket's OkHttp client instead of reusing a shut-down one.
         */
        private var currentDispatcher: Dispatcher = Dispatcher()
        /**
         * A BehaviorRelay replays the latest connection event to each new subscriber, so late
         * subscribers still see the current state.
         */
        private val connectionEventRelay: BehaviorRelay<SocketConnectionEvent> = BehaviorRelay.create()

        /**
         * A PublishSubject delivers ban events only to subscribers present when the event is
         * emitted; nothing is replayed.
         */
        private val globalBanEventPublisher: PublishSubject<AmityGlobalBanEvent> = PublishSubject.create()

        /**
         * Each constructed instance assigns this, and init runs only from establish on an
         * instance, so the error handler never reads it unassigned.
         */
        private lateinit var companionSessionStateEventBus:SessionStateEventBus

        @JvmStatic
        fun connectionEvent(): Flowable<SocketConnectionEvent> = connectionEventRelay.toFlowable(BackpressureStrategy.BUFFER)

        val globalBanEvents: Flowable<AmityGlobalBanEvent>
            get() = globalBanEventPublisher.toFlowable(BackpressureStrategy.BUFFER)

        @SuppressLint("CheckResult")
        private fun init(account: EkoAccount): Socket {
            currentDispatcher = Dispatcher()
            currentAccount = account

            val userId: String = account.userId

            val url = EkoEndpoint.socketUrl

            AmityLog.i(TAG, "init new socket for: %s , url: %s", userId, url)

            val okHttpClient = OkHttpClient.Builder()
                    .dispatcher(currentDispatcher)
                    .readTimeout(1L, TimeUnit.MINUTES)
                    .build()

            val options = IO.Options()
            options.callFactory = okHttpClient
            options.webSocketFactory = okHttpClient
            // The value is in milliseconds and caps the growing delay between reconnection
            // attempts.
            options.reconnectionDelayMax = 10000 // 10 seconds
            // Only the websocket transport is offered, so the client has no polling fallback.
            options.transports = arrayOf("websocket")

            val socket = IO.socket(url, options)

            val events = ImmutableSet.builder<String>()
                    .add(Socket.EVENT_CONNECT)
                    .add(Socket.EVENT_CONNECT_ERROR)
                    .add(Socket.EVENT_CONNECT_TIMEOUT)
                    .add(Socket.EVENT_CONNECTING)
                    .add(Socket.EVENT_DISCONNECT)
                    .add(Socket.EVENT_ERROR)
                    .add(Socket.EVENT_RECONNECT)
                    .add(Socket.EVENT_RECONNECT_ATTEMPT)
                    .add(Socket.EVENT_RECONNECT_FAILED)
                    .add(Socket.EVENT_RECONNECTING)
                    .add(Socket.EVENT_PING)
                    .add(Socket.EVENT_PONG)
                    .add(Socket.EVENT_MESSAGE)
                    .build()

            // add headers manually
            socket.io().on(Manager.EVENT_TRANSPORT) { args ->
                val transport = args[0] as Transport
                // The token is read from the account passed to init each time a transport builds
                // its headers, so each reconnect of this socket sends it again.
                transport.on(Transport.EVENT_REQUEST_HEADERS) { args2 ->
                    @Suppress("UNCHECKED_CAST") val headers = args2[0] as MutableMap<String, List<String>>
                    headers["X-ACCESS-TOKEN"] = listOf(account.accessToken)
                }
            }

            // forward connection events of the current socket only
            for (e in events) {
                // Sockets from earlier establish calls may still fire events, and the identity
                // check drops them so subscribers only see the live socket.
                socket.on(e) { args ->
                    if (socket == currentSocket) {
                        val sce = SocketConnectionEvent(userId, socket, e, args)
                        connectionEventRelay.accept(sce)
                    }
                }
            }

            // disconnect event args: string as disconnect reason
            socket.on(Socket.EVENT_DISCONNECT) { args ->
                if (args.size > 0 && args[0] == "io server disconnect") {
                    // server dropped the connection, socket.io client does not auto connect in this case
                    socket.connect()
                }
            }

            // can't cast to JsonObject because the error could have another format
            socket.on(Socket.EVENT_ERROR) { args ->
                try {
                    // deepToString renders the args as a bracketed list. For example, one JSON
                    // object argument becomes "[{...}]", which parses as an array whose first
                    // element is that object.
                    val jp = JsonParser()
                    // the args are parsed from their string form as a json array
                    val element = jp.parse(Arrays.deepToString(args))
                    val json = element.asJsonArray[0].asJsonObject
                    // A non-object argument or a missing message or code field throws here, and
                    // the catch below logs it.
                    val error = AmityException.create(json["message"].asString, null, json["code"].asInt)
                    if (AmityError.from(error).`is`(AmityError.USER_IS_GLOBAL_BANNED)) {
                        globalBanEventPublisher.onNext(AmityGlobalBanEvent(userId))
                        // The ban is published both as a ban event for the user and as a
                        // terminated session state carrying the same error.
                        companionSessionStateEventBus.publish(SessionState.Terminated(error))
                    }
                } catch (e: Exception) {
                    AmityLog.tag(TAG).e(e, String.format("event: %s arg: %s", Socket.EVENT_ERROR, Arrays.deepToString(args)))
                }
            }

            // Resets locally stored channel state on every new socket. The work runs on the io
            // scheduler, so init returns without waiting for it.
            Completable.fromAction {
                        val channelDao = UserDatabase.get().channelDao()
                        channelDao.deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading()
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe()

            // Each listener registers under its own event name, so stream events reach it
            // directly.
            subscribeSocketEvent(socket, StreamDidStartListener())
            subscribeSocketEvent(socket, StreamDidStopListener())
            subscribeSocketEvent(socket, StreamDidFlagListener())
            subscribeSocketEvent(socket, StreamDidTerminateListener())

            return socket
        }

        private fun subscribeSocketEvent(socket: Socket, listener: SocketEventListener) {
            socket.on(listener.event, listener)
        }
    }

    init {
        companionSessionStateEventBus = getSessionStateEventBus()
    }

    override fun onSessionStateChange(sessionState: SessionState) {
    }

    /**
     * The old socket and dispatcher are torn down first, and the new socket becomes current before
     * connect. That way its first events pass the identity check in the forwarding handlers.
     */
    override fun establish(account: EkoAccount) {
        terminateSocket()
        currentSocket = init(account)
        currentSocket.connect()
    }


    override fun destroy() {
        terminateSocket()
    }

    override fun handleTokenExpire() {
        terminateSocket()
    }

    fun disconnect() {
        terminateSocket()
    }

    private fun terminateSocket() {
        // A socket still connecting is closed too, or it connects later beside its replacement.
        if (currentSocket !== PROXY) {
            currentSocket.disconnect()
        }
        // This runs even when no socket exists yet, which shuts down the dispatcher created with
        // the companion.
        currentDispatcher.executorService.shutdown()

        // currentSocket is not cleared here, so a second teardown disconnects the same socket
        // again and logs the same hash.
        val socketHash = Integer.toHexString(currentSocket.hashCode())
        AmityLog.e("socket", "terminate socket: $socketHash")
    }

}
