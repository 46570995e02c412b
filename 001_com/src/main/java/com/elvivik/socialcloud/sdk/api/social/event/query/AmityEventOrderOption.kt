package com.elvivik.socialcloud.sdk.api.social.event.query

/**
 * The direction an event list is sorted in; value is the key the server and the cache query take.
 */
enum class AmityEventOrderOption(val value: String) {
    ASCENDING("asc"),
    DESCENDING("desc")
}
