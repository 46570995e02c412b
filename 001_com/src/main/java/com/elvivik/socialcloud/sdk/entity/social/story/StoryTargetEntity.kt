package com.elvivik.socialcloud.sdk.entity.social.story

import androidx.room.Entity
import org.joda.time.DateTime

/**
 * Room stores one row per story target (a community or a user that has stories) in the
 * "story_target" table: the expiry of its latest story, and of the latest story the current user
 * has seen there as the server knows it and as this device knows it.
 */
@Entity(tableName = "story_target", primaryKeys = ["targetType", "targetId"])
class StoryTargetEntity {
    var targetType: String = ""
    var targetId: String = ""
    var lastStoryExpiresAt: DateTime? = null
    var lastStorySeenExpiresAt: DateTime? = null
    var localLastStorySeenExpiresAt: DateTime? = null

    /** The later of the seen expiries the server and this device know; null when neither knows one. */
    val highestSeen: DateTime?
        get() = listOfNotNull(lastStorySeenExpiresAt, localLastStorySeenExpiresAt).maxOrNull()
}
