package com.elvivik.socialcloud.sdk.infra.mqtt

/**
 * A connect trigger: [account] together with the [sessionEpoch] it was requested in; a request with a stale
 * epoch is skipped by the connect queue.
 */
internal data class MqttConnectRequest<A>(val account: A, val sessionEpoch: Long)
