package com.syvavia.ekosdk.community.membership.query

/**
 * A membership state a community member search can be narrowed to; value is the membership the
 * server and the database use.
 */
enum class AmityCommunityMembership(val value: String) {
    MEMBER("member"),
    BANNED("banned")
}
