package com.elvivik.socialcloud.sdk.model.core.events

/**
 * A feature whose MQTT subscription the SDK keeps by itself: once subscribed through
 * AmityCoreClient.subscribeAuto() it is applied on every MQTT connection until unsubscribed. The
 * features are the cases nested in this class.
 */
sealed class AmityAutoSubscription {

    /**
     * The topic this feature keeps subscribed.
     */
    internal abstract val topic: AmityTopic

    /**
     * The follow and block events of the signed-in user, which keep its follow lists, counts and
     * statuses current.
     */
    object FOLLOW : AmityAutoSubscription() {
        override val topic: AmityTopic = AmityTopic.FOLLOW()
    }
}
