package com.elvivik.socialcloud.sdk.model.core.unread

/**
 * The current user's unread state over all channels: how many messages are unread, and whether
 * any unread message mentions the user.
 */
data class UserUnread(
    val unreadCount: Int,
    val isMentioned: Boolean,
)
