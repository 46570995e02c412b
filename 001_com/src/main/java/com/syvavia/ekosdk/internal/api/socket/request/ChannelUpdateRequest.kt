/*
 * Carries a channel update: channelId names the channel, and every other field is optional and
 * defaults to null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

data class ChannelUpdateRequest(
    val channelId: String,
    val displayName: String? = null,
    val tags: AmityTags? = null,
    val metadata: JsonObject? = null,
    val avatarFileId: String? = null,
    val notificationMode: String? = null
)
