/*
 * Maps the channel-list filter choices to the apiKey sent in queries and to the membership values
 * each choice covers. It also parses apiKey strings back into constants through two lookups that
 * fall back to different defaults.
 */
package com.elvivik.socialcloud.sdk.model.chat.channel

import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.google.common.base.Objects

/**
 * ALL carries no memberships, and NOT_MEMBER covers both NONE and BANNED, so banned users count as
 * non-members.
 */
enum class AmityChannelFilter(val apiKey: String, val memberships: List<String>) {
    /**
     * Retrieve all channel
     */
    ALL(apiKey = "all", memberships = emptyList()),

    /**
     * Retrieve channel of which the user is a member
     */
    MEMBER(apiKey = "member", memberships = listOf(AmityMembershipType.MEMBER.apiKey)),

    /**
     * Retrieve channel of which user is not a member
     */
    NOT_MEMBER(apiKey = "notMember", memberships = listOf(AmityMembershipType.NONE.apiKey, AmityMembershipType.BANNED.apiKey));

    companion object {
        /**
         * Objects.equal compares a null apiKey without throwing; a null or unknown key is logged
         * as an error and yields MEMBER.
         */
        @JvmStatic
        fun fromApiKey(apiKey: String?): AmityChannelFilter {
            @Suppress("LoopToCallChain")
            for (value in values()) {
                if (Objects.equal(apiKey, value.apiKey)) {
                    return value
                }
            }
            AmityLog.e(Exception(), "unknown api key : %s of channel filter", apiKey)
            return AmityChannelFilter.MEMBER
        }

        /**
         * Unlike fromApiKey, this falls back silently to ALL, so an unknown key such as "x" gives
         * MEMBER there and ALL here.
         */
        fun enumOf(apiKey: String): AmityChannelFilter {
            var statusFilter = AmityChannelFilter.values().firstOrNull { it.apiKey == apiKey }
            if (statusFilter == null) {
                statusFilter = AmityChannelFilter.ALL
            }
            return statusFilter
        }
    }
}
