/*
 * Immutable pair of a channel id and an integer segment, compared by value.
 */
package com.syvavia.ekosdk.internal.api.socket.request

data class ChannelReadRequest(
        val channelId: String,
        val readToSegment: Int
)
