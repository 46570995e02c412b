package com.elvivik.socialcloud.sdk.api.social.event.query

/**
 * The field an event list is sorted by; value is the key the server and the cache query take.
 */
enum class AmityEventSortOption(val value: String) {
    START_TIME("startTime"),
    CREATED_AT("createdAt")
}
