/*
 * Mutable stream snapshot emitted by getStreamData; broadcastingUrl defaults to null.
 */
package com.elvivik.socialcloud.sdk.streamapi

class PartialStreamData(
    var streamId: String,
    var isLive: Boolean,
    var resolution: String,
    var broadcastingUrl: String? = null
)
