/*
 * Room states, each tied to the string key used by the API.
 */
package com.elvivik.socialcloud.sdk.model.video.room

enum class AmityRoomStatus(val apiKey: String) {
    IDLE("idle"),
    LIVE("live"),
    WAITING_RECONNECT("waitingReconnect"),
    ENDED("ended"),
    RECORDED("recorded"),
    TERMINATED("terminated"),
    ERROR("error"),
    ;

    /**
     * Unlike the report enums, matching is case-sensitive, so "LIVE" yields IDLE, not LIVE.
     */
    companion object {
        // Unknown or missing keys fall back to IDLE.
        fun enumOf(v: String?): AmityRoomStatus =
            values().firstOrNull { it.apiKey == v } ?: IDLE
    }
}
