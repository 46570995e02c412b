/*
 * Region address constants; JvmName keeps the Java-facing class name stable.
 */
@file:JvmName("AmityEndpointKt")

package com.elvivik.socialcloud.sdk

const val SG_HTTP_ENDPOINT = "https://apix.sg.amity.co/"
const val EU_HTTP_ENDPOINT = "https://apix.eu.amity.co/"
const val US_HTTP_ENDPOINT = "https://apix.us.amity.co/"
const val SG_SOCKET_ENDPOINT = "https://api.sg.amity.co/"
const val EU_SOCKET_ENDPOINT = "https://api.eu.amity.co/"
const val US_SOCKET_ENDPOINT = "https://api.us.amity.co/"

/**
 * MQTT entries are bare host names, whereas the HTTP and socket entries are full URLs.
 */
const val SG_MQTT_ENDPOINT = "ssq.sg.amity.co"
const val EU_MQTT_ENDPOINT = "ssq.eu.amity.co"
const val US_MQTT_ENDPOINT = "ssq.us.amity.co"
