package com.elvivik.socialcloud.sdk.model.core.network

/** MQTT traffic metadata. */
data class AmityMqttActivity(
    val topic: String,
    val payload: String,
    val qos: Int,
)
