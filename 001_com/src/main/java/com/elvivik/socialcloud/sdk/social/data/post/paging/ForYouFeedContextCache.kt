package com.elvivik.socialcloud.sdk.social.data.post.paging

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The context the personalised feed gives for each post it served, by post id; a later page
 * replaces what it names again.
 */
internal object ForYouFeedContextCache {
    private val contexts = ConcurrentHashMap<String, JsonObject>()

    fun putAll(feedMetadata: Map<String, JsonObject>) = contexts.putAll(feedMetadata)
}
