package com.elvivik.socialcloud.sdk.model.social.community

/**
 * Which communities a community list shows, by whether the current user has joined them; value is
 * the key the server takes.
 */
enum class AmityCommunityFilter(val value: String) {
    ALL("all"),
    MEMBER("member"),
    NOT_MEMBER("notMember")
}
