/*
 * Tracks which client is in flight and which is active, tagging each with an increasing generation
 * so callbacks from replaced clients can be recognised as stale. A caller takes a generation from
 * nextGeneration, claims it with startConnecting, and calls promote on success. Every retire bumps
 * the generation, which makes all older generations fail isCurrent and completes their retired
 * waiters. Mutations run under one lock, while generation reads go through the atomic counter. The
 * queue function serialises connect requests and drops those from an outdated session epoch.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.processors.BehaviorProcessor
import io.reactivex.rxjava3.processors.FlowableProcessor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Client-lifecycle arbiter for the MQTT stack.
 *
 * Makes the generation/identity decision for a client *atomically with* the lifecycle
 * mutation (retire / promote). Holds no Android or paho types. Thread model: all state
 * is guarded by a single intrinsic lock.
 */
internal class MqttClientLifecycle<C : Any> {

    private val lock = Any()
    /**
     * This value only ever increments. A generation is current exactly while it equals this value,
     * so each bump invalidates every earlier generation at once.
     */
    private val generation = AtomicLong(0L)

    /** Current client generation, re-broadcast on every bump for [retired]. */
    private val changes: FlowableProcessor<Long> = BehaviorProcessor.createDefault(0L).toSerialized()

    /** Promoted client; cleared when it is retired. */
    @Volatile
    var active: C? = null
        private set
    private var activeGeneration = 0L

    /** In-flight client; cleared when it is promoted or retired. */
    @Volatile
    private var connecting: C? = null
    private var connectingGeneration = 0L

    /**
     * Generation the next connect captures. Bumps the generation and re-broadcasts it under the lock.
     */
    fun nextGeneration(): Long = synchronized(lock) { bump() }

    /**
     * Bump the generation and re-broadcast it to every [retired] waiter (including a prior cycle's).
     * Returns the fresh generation.
     */
    private fun bump(): Long = generation.incrementAndGet().also { changes.onNext(it) }

    /** Atomically claim an in-flight connect if [gen] is still current. */
    fun startConnecting(gen: Long, client: C): Boolean = synchronized(lock) {
        // A caller whose gen came from nextGeneration loses the claim if any retire or later
        // nextGeneration ran in between.
        if (!isCurrent(gen)) false
        else {
            connecting = client
            connectingGeneration = gen
            true
        }
    }

    /** Promote [client] to the active client when it finishes connecting. */
    fun promote(gen: Long, client: C, onPromoted: () -> Unit = {}): Boolean = synchronized(lock) {
        if (!isCurrent(gen)) false
        else {
            active = client
            activeGeneration = gen
            // The identity check clears the in-flight slot only when it holds this same instance.
            // A promote for a client that never went through startConnecting therefore leaves a
            // different in-flight client in place.
            if (connecting === client) connecting = null
            onPromoted()
            true
        }
    }

    /**
     * Retire a client, bumping the generation. Runs under the lock so a caller's side effects in [onRetire]
     * commit atomically with the retirement. Returns true iff the client was retired here.
     */
    fun retire(client: C, onRetire: () -> Unit = {}): Boolean = synchronized(lock) {
        // When the client is neither active nor in flight, this returns false without bumping, so
        // retiring the same client twice bumps only once.
        if (active === client || connecting === client) {
            bump()
            if (active === client) active = null
            if (connecting === client) connecting = null
            onRetire()
            true
        } else false
    }

    /**
     * Retire the in-flight connect, bumping the generation. Returns the retired client + generation to let
     * the caller disconnect the native client, or null if there is no in-flight client.
     */
    fun retireConnecting(): Pair<C, Long>? = synchronized(lock) {
        // The bump happens even when nothing is in flight, so this call always invalidates the
        // current generation and wakes retired waiters.
        bump()
        val c = connecting ?: return@synchronized null
        connecting = null
        c to connectingGeneration
    }

    data class RetiredClient<C>(val client: C, val generation: Long, val wasActive: Boolean)

    /**
     * Retire all current clients in one lifecycle step and capture what native cleanup the caller must run.
     * The callback runs under the lifecycle lock, in the same critical section as the generation bump.
     */
    fun retireCurrent(onRetireActive: () -> Unit = {}): List<RetiredClient<C>> = synchronized(lock) {
        // Example: with the generation at 4, active tagged 3 and connecting tagged 4, the bump
        // goes to 5. Both clients are returned with generations 3 and 4, and neither is current
        // any more.
        bump()
        val retired = ArrayList<RetiredClient<C>>(2)
        active?.let {
            retired.add(RetiredClient(it, activeGeneration, wasActive = true))
            onRetireActive()
        }
        // The in-flight client is skipped when it is the active instance, so one client is never
        // listed twice.
        connecting?.takeIf { it !== active }?.let { retired.add(RetiredClient(it, connectingGeneration, wasActive = false)) }
        active = null
        connecting = null
        retired
    }

    /** The in-flight client if its generation is still current; null otherwise. */
    fun currentConnecting(): C? = synchronized(lock) {
        // connectingGeneration goes stale after a bump that leaves the slot filled, such as
        // nextGeneration. In that case this returns null even though the slot still holds a
        // client.
        connecting?.takeIf { isCurrent(connectingGeneration) }
    }

    /**
     * Completes when the current generation differs from [gen] i.e. when [gen] retires.
     */
    fun retired(gen: Long): Completable {
        // The behavior processor replays the latest generation on subscription. If gen is already
        // stale, this completes at once; otherwise it completes on the first later bump.
        return changes
            .filter { !isCurrent(gen) }
            .firstElement()
            .ignoreElement()
    }

    fun isCurrent(gen: Long): Boolean = gen == generation.get()

    fun currentGeneration(): Long = generation.get()

    /**
     * Arbitrate whether a native event may fan out on this lifecycle.
     */
    fun deliversEvents(clientGeneration: Long): Boolean = isCurrent(clientGeneration)
}

/**
 * The connect-coalescing queue: coalesce a burst to the newest request ([MqttConnectRequest]), then for each
 * surviving request skip it if its [MqttConnectRequest.sessionEpoch] differs from [currentEpoch] or run [process]
 * to completion before the next starts.
 *
 * [currentEpoch] is a provider so the queue reads the live epoch per processed request (never a captured
 * snapshot). Failures are swallowed per-request so one bad connect cannot tear down the chain.
 */
internal fun <A> mqttConnectQueue(
    requests: Flowable<MqttConnectRequest<A>>,
    currentEpoch: () -> Long,
    debounceMs: Long,
    debounceScheduler: Scheduler,
    workScheduler: Scheduler,
    onSkip: (MqttConnectRequest<A>) -> Unit,
    process: (MqttConnectRequest<A>) -> Completable,
): Completable = requests
    .debounce(debounceMs, TimeUnit.MILLISECONDS, debounceScheduler) // coalesce bursts to the newest request
    .onBackpressureLatest() // never hold a backlog; feed the newest request downstream
    .observeOn(workScheduler, /* delayError = */ false, /* bufferSize = */ 1) // discard a lapped request at the source rather than queueing it in observeOn
    .concatMapCompletable({ request ->
        if (request.sessionEpoch != currentEpoch()) {
            // The comparison uses the epoch read now, so a request queued under epoch 2 is skipped
            // once the session has moved to epoch 3.
            onSkip(request) // stale epoch: skip
            Completable.complete()
        } else {
            // Defer so a synchronous throw in process() is captured and swallowed per-request too; onErrorComplete
            // swallows any failure so one bad connect cannot break the chain.
            Completable.defer { process(request) }.onErrorComplete()
        }
    }, 1) // one-at-a-time connect turns
