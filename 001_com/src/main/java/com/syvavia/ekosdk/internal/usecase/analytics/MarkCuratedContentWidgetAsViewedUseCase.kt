/*
 * Records that a topic's curated content widget was seen, as a low-priority "view" analytics event
 * captured through AnalyticsService.
 */
package com.syvavia.ekosdk.internal.usecase.analytics

import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsRepository
import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsService
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventContentType
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventSyncPriority

class MarkCuratedContentWidgetAsViewedUseCase {

    fun execute(
        topicId: String
    ) {
        val analyticsEventRepository = AnalyticsRepository()
        // The topic itself is the event's object, and no custom metadata is attached; topic t1
        // gives the key "t1.curated_content_widget.view".
        val analyticEvent = analyticsEventRepository.createAnalyticEvent(
            objectId = topicId,
            contentType = AnalyticsEventContentType.CURATED_CONTENT_WIDGET,
            engagementType = "view",
            syncPriority = AnalyticsEventSyncPriority.LOW,
            key = "$topicId.curated_content_widget.view"
        )
        AnalyticsService().captureEvent(analyticEvent)
    }
}
