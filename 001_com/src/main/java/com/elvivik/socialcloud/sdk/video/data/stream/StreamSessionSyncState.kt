package com.elvivik.socialcloud.sdk.video.data.stream

/**
 * How far a stream session has got to the back end; [key] is what the table stores.
 */
enum class StreamSessionSyncState(val key: String) {
    /** Not sent since it last changed. */
    PENDING("pending"),

    /** Being sent. */
    SYNCING("syncing"),

    /** Sent as it is now. */
    SYNCED("synced"),
}
