/*
 * Region choices, each bundling the HTTP, socket and MQTT addresses that setup passes on.
 */
package com.elvivik.socialcloud.sdk.api.core.endpoint

import com.elvivik.socialcloud.sdk.EU_HTTP_ENDPOINT
import com.elvivik.socialcloud.sdk.EU_MQTT_ENDPOINT
import com.elvivik.socialcloud.sdk.EU_SOCKET_ENDPOINT
import com.elvivik.socialcloud.sdk.SG_HTTP_ENDPOINT
import com.elvivik.socialcloud.sdk.SG_MQTT_ENDPOINT
import com.elvivik.socialcloud.sdk.SG_SOCKET_ENDPOINT
import com.elvivik.socialcloud.sdk.US_HTTP_ENDPOINT
import com.elvivik.socialcloud.sdk.US_MQTT_ENDPOINT
import com.elvivik.socialcloud.sdk.US_SOCKET_ENDPOINT

sealed class AmityEndpoint(
    val httpEndpoint: String,
    val socketEndpoint: String,
    val mqttEndpoint: String
) {
    object SG : AmityEndpoint(SG_HTTP_ENDPOINT, SG_SOCKET_ENDPOINT, SG_MQTT_ENDPOINT)
    object EU : AmityEndpoint(EU_HTTP_ENDPOINT, EU_SOCKET_ENDPOINT, EU_MQTT_ENDPOINT)
    object US : AmityEndpoint(US_HTTP_ENDPOINT, US_SOCKET_ENDPOINT, US_MQTT_ENDPOINT)
    /**
     * Lets callers supply all three addresses; unlike the region objects, each instance is
     * separate.
     */
    class CUSTOM(
        httpEndpoint: String,
        socketEndpoint: String,
        mqttEndpoint: String
    ) : AmityEndpoint(httpEndpoint, socketEndpoint, mqttEndpoint)
}
