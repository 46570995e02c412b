package com.elvivik.socialcloud.sdk.core.data.analytics

import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventContentType
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventSyncPriority
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * One engagement (such as a view or a link click) with one object. Events with the same [key]
 * waiting to be sent count once.
 */
internal data class AnalyticsEvent(
    val objectId: String,
    val contentType: AnalyticsEventContentType,
    val engagementType: String,
    val syncPriority: AnalyticsEventSyncPriority,
    val key: String,
    val customMetadata: JsonObject?,
    val timestamp: DateTime,
) {
    fun toJson() = JsonObject().apply {
        addProperty("objectId", objectId)
        addProperty("contentType", contentType.apiKey)
        addProperty("engagementType", engagementType)
        addProperty("timestamp", timestamp.toString())
        customMetadata?.let { add("customMetadata", it) }
    }
}
