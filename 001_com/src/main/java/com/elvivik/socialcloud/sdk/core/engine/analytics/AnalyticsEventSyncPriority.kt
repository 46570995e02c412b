package com.elvivik.socialcloud.sdk.core.engine.analytics

/**
 * How soon an event is sent: LOW events wait to go out in a batch, a HIGH event sends the batch at once.
 */
enum class AnalyticsEventSyncPriority {
    LOW,
    HIGH,
}
