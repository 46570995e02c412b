package com.elvivik.socialcloud.sdk.api.core.user.search

/**
 * How a user search keyword matches: DEFAULT at the start of a word of the field, PARTIAL anywhere
 * in it. apiKey is the value the server takes.
 */
enum class AmityUserSearchMatchType(val apiKey: String) {
    DEFAULT("default"),
    PARTIAL("partial")
}
