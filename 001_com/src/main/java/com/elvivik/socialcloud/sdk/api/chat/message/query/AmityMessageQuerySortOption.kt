/*
 * Sort orders for message queries, each naming its apiKey string.
 */
package com.elvivik.socialcloud.sdk.api.chat.message.query

enum class AmityMessageQuerySortOption(val apiKey: String) {

    FIRST_CREATED("segmentAsc"),

    LAST_CREATED("segmentDesc"),
}
