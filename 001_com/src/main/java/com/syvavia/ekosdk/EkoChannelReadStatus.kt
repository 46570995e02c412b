package com.syvavia.ekosdk

/**
 * Whether the app is showing a channel's messages to the user right now.
 */
enum class EkoChannelReadStatus {
    READING,
    NOT_READING
}
