/*
 * Names each kind of timeline entry, with a string for serialization. Kinds API through IMAGE are
 * request-bearing, the two state kinds are state-only, and MQTT_MESSAGE is neither.
 */
package com.elvivik.socialcloud.sdk.model.core.network

/** Single timeline that unifies HTTP, MQTT, and lifecycle signals. */
enum class AmityNetworkActivityType(val serializedName: String) {
    API("api"),
    UPLOAD("upload"),
    DOWNLOAD("download"),
    MEDIA_SEGMENT("mediaSegment"),
    IMAGE("image"),
    MQTT_MESSAGE("mqttMessage"),
    MQTT_STATE("mqttState"),
    STREAM_STATE("streamState");

    val isRequestBearing: Boolean
        get() = this == API || this == UPLOAD || this == DOWNLOAD ||
            this == MEDIA_SEGMENT || this == IMAGE

    val isStateOnly: Boolean
        get() = this == MQTT_STATE || this == STREAM_STATE
}
