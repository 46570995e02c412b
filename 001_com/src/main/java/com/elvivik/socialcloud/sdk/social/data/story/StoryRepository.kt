package com.elvivik.socialcloud.sdk.social.data.story

import com.elvivik.socialcloud.sdk.model.social.story.AmityStory
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

internal class StoryRepository {

    private val dao get() = UserDatabase.get().storyDao()

    /** The stored story, or null when it is not stored. */
    fun getStory(storyId: String): AmityStory? = dao.getByIdNow(storyId)?.let {
        AmityStory(it.storyId, AmityStory.State.enumOf(it.syncState), it.targetType, it.targetId, it.expiresAt)
    }

    /** Makes the story's observers read it again, e.g. after its target's seen state moved. */
    fun triggerStoryReload(storyId: String): Completable = Completable.fromAction { dao.notifyStory(storyId) }
}
