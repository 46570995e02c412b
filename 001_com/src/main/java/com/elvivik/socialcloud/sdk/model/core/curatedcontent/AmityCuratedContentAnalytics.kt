/*
 * Sends curated content analytics for one topic: a widget view, a post view or a post click. Each
 * call builds a new use case and passes the topic id, plus the post id for post events.
 */
package com.elvivik.socialcloud.sdk.model.core.curatedcontent

import com.syvavia.ekosdk.internal.usecase.analytics.MarkCuratedContentPostAsViewedUseCase
import com.syvavia.ekosdk.internal.usecase.analytics.MarkCuratedContentPostClickUseCase
import com.syvavia.ekosdk.internal.usecase.analytics.MarkCuratedContentWidgetAsViewedUseCase

class AmityCuratedContentAnalytics internal constructor(private val topic: AmityCuratedContentTopic) {

    fun markAsViewed() {
        MarkCuratedContentWidgetAsViewedUseCase().execute(topic.topicId)
    }

    fun markPostAsViewed(postId: String) {
        // A blank post id sends no event and throws nothing; the call simply returns.
        if (postId.isBlank()) return
        MarkCuratedContentPostAsViewedUseCase().execute(topic.topicId, postId)
    }

    fun markPostClick(postId: String) {
        if (postId.isBlank()) return
        MarkCuratedContentPostClickUseCase().execute(topic.topicId, postId)
    }
}
