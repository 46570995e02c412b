/*
 * Holds the values for a channel update; every field is nullable and defaults to null, so a caller
 * can pass just the fields it sets by name.
 */
package com.elvivik.socialcloud.sdk.model.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

data class ChannelUpdateOption (
    val displayName: String? = null,
    val avatarFileId: String? = null,
    val metadata: JsonObject? = null,
    val tags: AmityTags? = null,
    val notificationMode: AmityChannelNotificationMode? = null,
)
