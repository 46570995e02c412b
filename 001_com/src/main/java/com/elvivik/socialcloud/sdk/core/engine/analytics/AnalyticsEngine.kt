/*
 * Reports a post view through the analytics repository on the io scheduler and skips repeats; a
 * shared map, locked on itself, gets a post's time only after its save succeeds.
 */
package com.elvivik.socialcloud.sdk.core.engine.analytics

import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsRepository
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime

class AnalyticsEngine {

    /** map = [postId : viewedTime] */
    private  val recentViewed: HashMap<String, DateTime> = HashMap()

    fun markPostAsViewed(postId:String) {
        // skip posts already reported as viewed within the last 5 seconds
        val recentViewedTime = synchronized(recentViewed) { recentViewed[postId] }
        // Example: saved at 10:00:00, called at 10:00:03; 10:00:05 is after now, so the call
        // returns.
        if (recentViewedTime != null && recentViewedTime.plusSeconds(5).isAfterNow) {
            return
        }
        val repository = AnalyticsRepository()
        repository
            .saveAnalyticEvent(postId)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                 synchronized(recentViewed) { recentViewed[postId] = DateTime.now() }
                },
                {
                    // errors are ignored
                }
            ).isDisposed
    }
}
