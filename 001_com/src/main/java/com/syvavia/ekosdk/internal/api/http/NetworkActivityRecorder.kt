/*
 * Publishes a stream of captured network activity (HTTP calls, MQTT messages and connection state
 * changes) to observers, and stays inert while nobody is subscribed. The record methods build an
 * AmityNetworkActivity with a sequential id and pass it to emit. emit checks the activity's shape
 * and stamps any drop count, then pushes it into a serialized subject. observe wraps that subject
 * in a bounded buffer per subscriber, and subscription counting flips the shared active flag that
 * recording and capture check first.
 */
package com.syvavia.ekosdk.internal.api.http

import com.elvivik.socialcloud.sdk.model.core.network.AmityCapturedBody
import com.elvivik.socialcloud.sdk.model.core.network.AmityMqttActivity
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkActivity
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkActivityType
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkRequest
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkResponse
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkStateChange
import io.reactivex.rxjava3.core.BackpressureOverflowStrategy
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Request
import okhttp3.Response

object NetworkActivityRecorder {

    const val DEFAULT_BUFFER_CAPACITY: Long = 512L

    /**
     * Serialized so record calls from different OkHttp and MQTT threads can call onNext
     * concurrently without breaking the subject's contract.
     */
    private val publisher = PublishSubject.create<AmityNetworkActivity>().toSerialized()

    private val subscriberCount = AtomicInteger(0)

    private val sequence = AtomicLong(0L)

    /**
     * Counts activities discarded by subscriber buffers; emit moves the count onto the next
     * published activity and resets it.
     */
    private val dropped = AtomicLong(0L)

    /**
     * Volatile so a flag set on the subscribing thread is seen by recording threads without
     * locking.
     */
    @Volatile
    private var active: Boolean = false

    fun isActive(): Boolean = active

    val droppedCount: Long
        get() = dropped.get()

    /**
     * Each subscriber gets its own buffer of up to 512 items; on overflow one item is discarded
     * and the shared dropped counter increments. Subscribing turns recording on, and termination
     * or cancellation turns it off once the last subscriber is gone.
     */
    fun observe(): Flowable<AmityNetworkActivity> =
        publisher
            .toFlowable(BackpressureStrategy.MISSING)
            .onBackpressureBuffer(
                DEFAULT_BUFFER_CAPACITY,
                { dropped.incrementAndGet() },
                BackpressureOverflowStrategy.DROP_LATEST,
            )
            .doOnSubscribe { onSubscriberAdded() }
            .doFinally { onSubscriberRemoved() }

    fun recordHttp(
        type: AmityNetworkActivityType,
        request: Request,
        response: Response?,
        error: Throwable?,
        startedAt: Long,
        endedAt: Long = System.currentTimeMillis(),
    ) {
        // Returns before touching headers or bodies, so inactive recording costs almost nothing.
        if (!active) return
        val capturedRequest = AmityNetworkRequest(
            method = request.method,
            url = request.url.toString(),
            headers = NetworkBodyCaptureService.toMultimap(request.headers),
            body = NetworkBodyCaptureService.captureRequestBody(request),
        )
        val capturedResponse = response?.let { resp ->
            AmityNetworkResponse(
                statusCode = resp.code,
                message = resp.message.takeIf { it.isNotBlank() },
                headers = NetworkBodyCaptureService.toMultimap(resp.headers),
                body = NetworkBodyCaptureService.captureResponseBody(resp),
                contentLength = resp.body?.contentLength()?.takeIf { it >= 0 },
            )
        }
        // Error text is kept only when there is no response, so a record has a response or an
        // error but never both, as isValid requires for request-bearing types.
        emit(
            AmityNetworkActivity(
                id = nextId(),
                type = type,
                startedAt = startedAt,
                endedAt = endedAt,
                request = capturedRequest,
                response = capturedResponse,
                error = if (capturedResponse == null) (error?.toString() ?: "unknown transport failure") else null,
            ),
        )
    }

    fun recordMqttMessage(topic: String, payload: String, qos: Int) {
        if (!active) return
        val now = System.currentTimeMillis()
        emit(
            AmityNetworkActivity(
                id = nextId(),
                type = AmityNetworkActivityType.MQTT_MESSAGE,
                startedAt = now,
                endedAt = now,
                mqtt = AmityMqttActivity(topic = topic, payload = payload, qos = qos),
            ),
        )
    }

    fun recordStateChange(
        type: AmityNetworkActivityType,
        source: String,
        to: String,
        from: String? = null,
        detail: String? = null,
    ) {
        if (!active) return
        val now = System.currentTimeMillis()
        emit(
            AmityNetworkActivity(
                id = nextId(),
                type = type,
                startedAt = now,
                endedAt = now,
                state = AmityNetworkStateChange(
                    source = source,
                    from = from,
                    to = to,
                    detail = detail,
                ),
            ),
        )
    }

    /**
     * Clears only the drop counter; ids keep increasing and subscriber state is unchanged.
     */
    fun reset() {
        dropped.set(0L)
    }

    private fun emit(activity: AmityNetworkActivity) {
        if (!isValid(activity)) return
        // Attach the number of activities dropped since the last emission, then reset the counter.
        val gap = dropped.getAndSet(0L)
        val stamped = if (gap > 0) activity.copy(droppedBefore = gap) else activity
        publisher.onNext(stamped)
    }

    private fun isValid(a: AmityNetworkActivity): Boolean {
        return when {
            // Request-bearing types need a request and nothing else, and a response excludes an
            // error. MQTT messages need only mqtt. State-only types need a state and a zero-length
            // span. emit silently discards anything else.
            a.type.isRequestBearing ->
                a.request != null &&
                    a.mqtt == null &&
                    a.state == null &&
                    (a.response == null || a.error == null)
            a.type == AmityNetworkActivityType.MQTT_MESSAGE ->
                a.mqtt != null && a.request == null && a.state == null
            a.type.isStateOnly ->
                a.state != null &&
                    a.request == null &&
                    a.mqtt == null &&
                    a.endedAt == a.startedAt
            else -> false
        }
    }

    /**
     * Ids start at na-1 and rise by one per built activity, including ones that isValid later
     * rejects.
     */
    private fun nextId(): String = "na-${sequence.incrementAndGet()}"

    @Synchronized
    private fun onSubscriberAdded() {
        if (subscriberCount.incrementAndGet() > 0) active = true
    }

    @Synchronized
    private fun onSubscriberRemoved() {
        // Clamps at zero so an extra removal cannot leave the count negative, which would stop the
        // next subscriber from turning recording on.
        if (subscriberCount.decrementAndGet() <= 0) {
            subscriberCount.set(0)
            active = false
        }
    }

    /**
     * The whole array is kept untruncated. decodedLength and wireLength both equal its length.
     */
    fun capturedBodyOf(bytes: ByteArray, contentType: String?): AmityCapturedBody = AmityCapturedBody(
        bytes = bytes,
        decodedLength = bytes.size.toLong(),
        wireLength = bytes.size.toLong(),
        contentEncoding = null,
        truncated = false,
        contentType = contentType,
    )
}
