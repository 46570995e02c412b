package com.elvivik.socialcloud.sdk.api.core.events

import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic

/**
 * Subscribes to and unsubscribes from the real-time events of [topic]; made by
 * AmityCoreClient.subscription(). Nothing is subscribed until it is used.
 */
class AmityTopicSubscription(internal val topic: AmityTopic)
