package com.elvivik.socialcloud.sdk.model.chat.channel

/**
 * Enum representing the notification mode types for a channel.
 */
enum class AmityChannelNotificationMode(val apiKey: String) {
    /**
     * apiKey holds each mode's string form, which differs from the constant name.
     */
    DEFAULT("default"),
    SILENT("silent"),
    SUBSCRIBE("subscribe");
}
