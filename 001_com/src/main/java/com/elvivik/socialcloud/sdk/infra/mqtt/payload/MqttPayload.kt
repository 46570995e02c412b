package com.elvivik.socialcloud.sdk.infra.mqtt.payload

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * One MQTT message from the back end: the name of the event and its data, which the listener
 * registered for that name reads.
 */
internal class MqttPayload(
    @SerializedName("eventType") val eventType: String? = null,
    @SerializedName("data") val data: JsonObject? = null,
)
