/*
 * Maps each comment sort choice to its API key and to the column and direction used to order
 * stored comments.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.social.community.AmityQuerySortingOrder

enum class AmityCommentSortOption(
    val apiKey: String,
    val sortingColumn: String,
    val sortingOrder: String
) {
    FIRST_CREATED("firstCreated", "comment.createdAt", AmityQuerySortingOrder.ASC.sqlOrder),
    LAST_CREATED("lastCreated", "comment.createdAt", AmityQuerySortingOrder.DESC.sqlOrder);

    companion object {
        /**
         * Scans both values in order. A null or unknown key logs an error and falls back to
         * LAST_CREATED, so "newest" yields LAST_CREATED.
         */
        fun fromApiKey(apiKey: String?): AmityCommentSortOption {
            for (filter in values()) {
                if (apiKey == filter.apiKey) {
                    return filter
                }
            }
            AmityLog.e(Exception(), "unknown api key : %s of user sort option", apiKey)
            return LAST_CREATED
        }
    }
}
