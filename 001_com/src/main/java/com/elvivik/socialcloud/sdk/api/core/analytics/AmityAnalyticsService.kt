/*
 * Forwards post-view marks to the analytics engine, doing nothing when no engine was supplied.
 */
package com.elvivik.socialcloud.sdk.api.core.analytics

import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEngine

class AmityAnalyticsService(private val analyticsEngine : AnalyticsEngine?) {
     fun markPostAsViewed(postId : String) {
        analyticsEngine?.markPostAsViewed(postId)
    }
}
