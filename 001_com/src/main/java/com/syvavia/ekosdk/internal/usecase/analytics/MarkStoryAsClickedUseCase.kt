/*
 * Records a click on a story by passing its id to a newly created AnalyticsService.
 */
package com.syvavia.ekosdk.internal.usecase.analytics

import com.elvivik.socialcloud.sdk.core.data.analytics.AnalyticsService
import com.elvivik.socialcloud.sdk.model.social.story.AmityStory

internal class MarkStoryAsClickedUseCase {

    fun execute(story: AmityStory) {
        AnalyticsService().markStoryAsClicked(story.getStoryId())
    }
}
