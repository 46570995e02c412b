package com.elvivik.socialcloud.sdk.social.data.storytarget

import com.elvivik.socialcloud.sdk.entity.social.story.StoryTargetEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import org.joda.time.DateTime

/**
 * The stored story targets: for each community or user with stories, how far the current user has
 * seen them.
 */
internal class StoryTargetRepository {

    private val dao get() = UserDatabase.get().storyTargetDao()

    /** The stored target, or null when no story of it has been stored. */
    fun getStoryTarget(targetType: String, targetId: String): StoryTargetEntity? = dao.getNow(targetType, targetId)

    /** Records on this device that the user has seen the target's stories up to the one expiring at [expiresAt]. */
    fun updateStoryTargetLocalLastStorySeenExpiresAt(targetType: String, targetId: String, expiresAt: DateTime?): Completable =
        Completable.fromAction { dao.updateLocalLastStorySeenExpiresAt(targetType, targetId, expiresAt) }
}
