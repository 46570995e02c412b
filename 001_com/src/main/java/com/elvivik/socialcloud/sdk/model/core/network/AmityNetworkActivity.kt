package com.elvivik.socialcloud.sdk.model.core.network

/**
 * One entry in the Network Activity timeline.
 */
data class AmityNetworkActivity(
    val id: String,
    val type: AmityNetworkActivityType,
    val startedAt: Long,
    val endedAt: Long? = null,
    val request: AmityNetworkRequest? = null,
    val response: AmityNetworkResponse? = null,
    val mqtt: AmityMqttActivity? = null,
    val state: AmityNetworkStateChange? = null,
    /**
     * Diagnostic summary string.
     */
    val error: String? = null,
    /**
     * Number of earlier activities dropped before this one.
     */
    val droppedBefore: Long = 0L,
) {
    /**
     * Null until the activity ends; for example, startedAt 1000 and endedAt 1250 give 250.
     */
    val durationMs: Long? get() = endedAt?.let { it - startedAt }
    /**
     * Only request-bearing types count, so MQTT and state entries without endedAt are never in
     * flight.
     */
    val isInFlight: Boolean get() = endedAt == null && type.isRequestBearing
}
