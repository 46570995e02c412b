/*
 * Pairs a client with its generation and whether it was active.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt

internal data class RetiredClient<C>(
    val client: C,
    val generation: Long,
    val wasActive: Boolean,
)
