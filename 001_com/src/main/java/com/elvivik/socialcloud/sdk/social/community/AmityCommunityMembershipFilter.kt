/*
 * Pairs each filter with the membership API keys it covers and maps filter strings back to
 * entries; ALL covers both member and banned keys.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.google.common.collect.Lists

enum class AmityCommunityMembershipFilter(
        val value: String,
        val memberships : List<String>) {

    ALL("all", Lists.newArrayList(AmityMembershipType.MEMBER.apiKey, AmityMembershipType.BANNED.apiKey)),
    MEMBER("member", listOf(AmityMembershipType.MEMBER.apiKey)),
    BANNED("banned", listOf(AmityMembershipType.BANNED.apiKey));


    companion object {
        fun fromApiKey(value: String): AmityCommunityMembershipFilter {
            // Unknown strings fall back to MEMBER, so this never returns null.
            return values().firstOrNull { it.value == value } ?: MEMBER
        }
    }
}
