package com.elvivik.socialcloud.sdk.infra.mqtt

import com.elvivik.socialcloud.sdk.model.core.events.AmityAutoSubscription
import com.elvivik.socialcloud.sdk.model.core.events.AmityAutoSubscriptionState
import com.elvivik.socialcloud.sdk.model.core.events.AmityAutoSubscriptionState.Status
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import io.reactivex.rxjava3.core.Completable

/**
 * The auto-managed MQTT subscriptions, kept as data: which features are wanted and how far each
 * has got with the broker. The MQTT client calls [applyAll] when a client becomes active, which
 * subscribes every wanted feature on it, and [resetToDefault] when it retires that client, which
 * puts every wanted feature back to pending for the next one. While a client is active,
 * [subscribe] and [unsubscribe] take effect on it at once.
 */
internal object MqttAutoSubscriptionRegistry {

    private val states = LinkedHashMap<AmityAutoSubscription, Status>()

    /** True between [applyAll] and [resetToDefault]: a client is active and has the subscriptions. */
    private var applied = false

    /**
     * Registers [feature]; it is subscribed at once when a client is active, else on the next one.
     */
    fun subscribe(feature: AmityAutoSubscription): Completable = Completable.defer {
        val apply = synchronized(this) {
            if (states[feature] == Status.SUBSCRIBED) return@defer Completable.complete()
            states[feature] = Status.PENDING
            applied
        }
        if (apply) apply(feature) else Completable.complete()
    }

    /**
     * Deregisters [feature]; it is unsubscribed from the active client when it was subscribed there.
     */
    fun unsubscribe(feature: AmityAutoSubscription): Completable = Completable.defer {
        val wasSubscribed = synchronized(this) {
            val previous = states.put(feature, Status.UNSUBSCRIBED)
            (previous == Status.SUBSCRIBED || previous == Status.PENDING) && applied
        }
        if (wasSubscribed) AmityMqttClient.unsubscribe(feature.topic) else Completable.complete()
    }

    @Synchronized
    fun snapshot(): List<AmityAutoSubscriptionState> =
        states.map { (feature, status) -> AmityAutoSubscriptionState(feature, status) }

    /**
     * Subscribes every wanted feature that is not subscribed yet on the newly active client. Each
     * feature is tried; the first failure is passed on after all have run.
     */
    fun applyAll(): Completable = Completable.defer {
        val wanted = synchronized(this) {
            applied = true
            states.filterValues { it == Status.PENDING || it == Status.FAILED }.keys.toList()
        }
        Completable.mergeDelayError(wanted.map(::apply))
    }

    /**
     * The active client is gone, and its subscriptions with it: every wanted feature waits for
     * the next client again.
     */
    @Synchronized
    fun resetToDefault() {
        applied = false
        states.replaceAll { _, status -> if (status == Status.UNSUBSCRIBED) status else Status.PENDING }
    }

    private fun apply(feature: AmityAutoSubscription): Completable {
        return AmityMqttClient.subscribe(feature.topic)
            .doOnComplete { setIfWanted(feature, Status.SUBSCRIBED) }
            .doOnError { setIfWanted(feature, Status.FAILED) }
    }

    /** An unsubscribe that came in meanwhile wins over the outcome of a subscribe. */
    @Synchronized
    private fun setIfWanted(feature: AmityAutoSubscription, status: Status) {
        if (applied && states[feature] != Status.UNSUBSCRIBED) states[feature] = status
    }
}
