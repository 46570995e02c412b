package com.elvivik.socialcloud.sdk.model.core.events

/**
 * Where one auto-subscription [feature] stands, as AmityCoreClient.autoSubscriptions() reports it.
 */
data class AmityAutoSubscriptionState(
    val feature: AmityAutoSubscription,
    val status: Status,
) {

    enum class Status {
        /** Wanted, and waiting for an MQTT connection to apply it on. */
        PENDING,

        /** Subscribed on the current MQTT connection. */
        SUBSCRIBED,

        /** The last try to subscribe failed; the next connection tries again. */
        FAILED,

        /** Not wanted. */
        UNSUBSCRIBED,
    }
}
