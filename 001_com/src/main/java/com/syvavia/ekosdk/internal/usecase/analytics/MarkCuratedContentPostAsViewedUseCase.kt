/*
 * Records that a curated content post was seen within a topic, by building a low-priority "view"
 * analytics event and handing it to AnalyticsService for capture.
 */
package com.syvavia.ekosdk.internal.usecase.analytics

import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsRepository
import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsService
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventContentType
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventSyncPriority
import com.google.gson.JsonObject

class MarkCuratedContentPostAsViewedUseCase {

    fun execute(
        topicId: String,
        postId: String
    ) {
        val analyticsEventRepository = AnalyticsRepository()
        // The key joins topic, post, content type and engagement: topic t1 and post p9 give
        // "t1.p9.curated_content_post.view". The topic is also stored in customMetadata.
        val analyticEvent = analyticsEventRepository.createAnalyticEvent(
            objectId = postId,
            contentType = AnalyticsEventContentType.CURATED_CONTENT_POST,
            engagementType = "view",
            syncPriority = AnalyticsEventSyncPriority.LOW,
            key = "$topicId.$postId.curated_content_post.view",
            customMetadata = JsonObject().apply {
                addProperty("topicId", topicId)
            }
        )
        AnalyticsService().captureEvent(analyticEvent)
    }
}
