package com.syvavia.ekosdk.internal.api.socket.request

/**
 * The body that moves the current user's read position in several channels at once.
 */
data class ChannelsReadRequest(
    val channels: List<ChannelReadRequest>,
)
