/*
 * Sort orders for category queries, each paired with an apiKey string. fromApiKey maps a key back
 * to its option.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.log.AmityLog
import com.google.common.base.Objects

enum class AmityCommunityCategorySortOption(val apiKey:String) {
    NAME("name"),
    FIRST_CREATED("firstCreated"),
    LAST_CREATED("lastCreated");

    companion object {
        /**
         * Checks each option with null-safe equality. A null or unmatched key logs an error and
         * returns NAME, so "oldest" gives NAME.
         */
        fun fromApiKey(apiKey: String?) : AmityCommunityCategorySortOption {
            for (filter in values()) {
                if (Objects.equal(apiKey, filter.apiKey)) {
                    return filter
                }
            }
            AmityLog.e(Exception(), "unknown api key : %s of user sort option", apiKey)
            //default NAME
            return NAME
        }
    }
}
