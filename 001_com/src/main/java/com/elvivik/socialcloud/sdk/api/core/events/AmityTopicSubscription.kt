package com.elvivik.socialcloud.sdk.api.core.events

import com.elvivik.socialcloud.sdk.infra.mqtt.AmityMqttClient
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import io.reactivex.rxjava3.core.Completable

/**
 * Subscribes to and unsubscribes from the real-time events of [topic]; made by
 * AmityCoreClient.subscription(). Nothing is subscribed until it is used.
 */
class AmityTopicSubscription(internal val topic: AmityTopic) {

    /** Subscribes the current MQTT connection to [topic]; fails when none is open. */
    fun subscribeTopic(): Completable = AmityMqttClient.subscribe(topic)

    /** Unsubscribes the current MQTT connection from [topic]; fails when none is open. */
    fun unsubscribeTopic(): Completable = AmityMqttClient.unsubscribe(topic)
}
