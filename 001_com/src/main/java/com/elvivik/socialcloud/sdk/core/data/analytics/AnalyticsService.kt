package com.elvivik.socialcloud.sdk.core.data.analytics

import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventContentType
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEventSyncPriority
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps captured events until they are sent. A HIGH event, or a full batch, sends everything
 * waiting at once; otherwise the waiting events go out [FLUSH_DELAY_SECONDS] after the first of
 * them. A failed send puts its events back to go out with the next one.
 */
internal class AnalyticsService {

    fun captureEvent(event: AnalyticsEvent) {
        val flushNow = synchronized(pending) {
            // The first capture of a key counts; a repeat while it waits is dropped.
            pending.putIfAbsent(event.key, event)
            event.syncPriority == AnalyticsEventSyncPriority.HIGH || pending.size >= MAX_BATCH
        }
        if (flushNow) flush() else scheduleFlush()
    }

    fun markStoryAsViewed(storyId: String) = captureStory(storyId, "view", AnalyticsEventSyncPriority.LOW)

    fun markStoryAsClicked(storyId: String) = captureStory(storyId, "linkClicked", AnalyticsEventSyncPriority.HIGH)

    private fun captureStory(storyId: String, engagementType: String, priority: AnalyticsEventSyncPriority) {
        captureEvent(
            AnalyticsRepository().createAnalyticEvent(
                objectId = storyId,
                contentType = AnalyticsEventContentType.STORY,
                engagementType = engagementType,
                syncPriority = priority,
                key = "$storyId.story.$engagementType"
            )
        )
    }

    private fun scheduleFlush() {
        synchronized(pending) {
            if (flushScheduled) return
            flushScheduled = true
        }
        Completable.timer(FLUSH_DELAY_SECONDS, TimeUnit.SECONDS, Schedulers.io())
            .subscribe { flush() }
    }

    private fun flush() {
        val batch = synchronized(pending) {
            flushScheduled = false
            pending.values.toList().also { pending.clear() }
        }
        if (batch.isEmpty()) return
        AnalyticsRepository().send(batch)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {
                synchronized(pending) { batch.forEach { event -> pending.putIfAbsent(event.key, event) } }
                scheduleFlush()
            })
    }

    private companion object {
        const val MAX_BATCH = 20
        const val FLUSH_DELAY_SECONDS = 5L

        /** Waiting events by key, in capture order. */
        val pending = LinkedHashMap<String, AnalyticsEvent>()
        var flushScheduled = false
    }
}
