/*
 * Records a view of a synced story, then, if the story expires after the target's highest seen
 * time, stores that expiry on the story target and reloads the story. The local update and reload
 * run as one Rx chain on the io scheduler, without waiting, and errors are swallowed.
 */
package com.syvavia.ekosdk.internal.usecase.analytics

import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsService
import com.elvivik.socialcloud.sdk.model.social.story.AmityStory
import com.elvivik.socialcloud.sdk.social.data.story.StoryRepository
import com.elvivik.socialcloud.sdk.social.data.storytarget.StoryTargetRepository
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime

internal class MarkStoryAsViewedUseCase {

    fun execute(story: AmityStory) {
        // Stories in any other state are neither counted nor used to update the target.
        if (story.getState() != AmityStory.State.SYNCED) return
        val storyId = story.getStoryId()

        AnalyticsService().markStoryAsViewed(storyId)

        // Without a recorded highest seen time, compare against the current time
        val highestSeenTime = StoryTargetRepository().getStoryTarget(
            story.getTargetType(), story.getTargetId()
        )
            ?.let { it.highestSeen ?: DateTime.now() }
        // A missing story target leaves highestSeenTime null, so nothing is updated.
        if (highestSeenTime != null && story.getExpiresAt()
                ?.isAfter(highestSeenTime) == true
        ) {
            StoryTargetRepository().updateStoryTargetLocalLastStorySeenExpiresAt(
                story.getTargetType(),
                story.getTargetId(),
                story.getExpiresAt()
            )
                .andThen(StoryRepository().triggerStoryReload(storyId))
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }
}
