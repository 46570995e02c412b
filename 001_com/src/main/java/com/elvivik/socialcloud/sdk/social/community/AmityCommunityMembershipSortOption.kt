/*
 * Maps each membership sort choice to its API key, a SQL sorting column and a sorting order, and
 * resolves API keys back to options.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.log.AmityLog
import com.google.common.base.Objects

enum class AmityCommunityMembershipSortOption(val apiKey : String,
                                              val sortingColumn : String,
                                              val sortingOrder : String) {

    FIRST_CREATED("firstCreated", "community.createdAt", AmityQuerySortingOrder.ASC.sqlOrder),
    LAST_CREATED("lastCreated", "community.createdAt", AmityQuerySortingOrder.DESC.sqlOrder);

    companion object {
        /**
         * Uses Objects.equal, so a null key matches no option. An unknown or null key is logged as
         * an error and falls back to LAST_CREATED.
         */
        fun fromApiKey(apiKey: String?): AmityCommunityMembershipSortOption {
            for (filter in values()) {
                if (Objects.equal(apiKey, filter.apiKey)) {
                    return filter
                }
            }
            AmityLog.e(Exception(), "unknown api key : %s of user sort option", apiKey)
            return LAST_CREATED
        }
    }
}
