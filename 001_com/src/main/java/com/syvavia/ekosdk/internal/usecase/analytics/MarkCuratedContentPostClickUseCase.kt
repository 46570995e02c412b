/*
 * Records a click on a curated content post's link within a topic, as a high-priority
 * "linkClicked" analytics event captured through AnalyticsService.
 */
package com.syvavia.ekosdk.internal.usecase.analytics

import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsRepository
import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsService
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventContentType
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventSyncPriority
import com.google.gson.JsonObject

class MarkCuratedContentPostClickUseCase {

    fun execute(
        topicId: String,
        postId: String
    ) {
        val analyticsEventRepository = AnalyticsRepository()
        // The key is built like the view event's, with a different last part, so topic t1 and post
        // p9 give "t1.p9.curated_content_post.linkClicked". The priority is HIGH, where the view
        // event uses LOW.
        val analyticEvent = analyticsEventRepository.createAnalyticEvent(
            objectId = postId,
            contentType = AnalyticsEventContentType.CURATED_CONTENT_POST,
            engagementType = "linkClicked",
            syncPriority = AnalyticsEventSyncPriority.HIGH,
            key = "$topicId.$postId.curated_content_post.linkClicked",
            customMetadata = JsonObject().apply {
                addProperty("topicId", topicId)
            }
        )
        AnalyticsService().captureEvent(analyticEvent)
    }
}
