package com.elvivik.socialcloud.sdk.entity.social.story

import androidx.room.Entity
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * Room stores one row per storyId in the "story" table; [syncState] is "synced" for a story the
 * server sent.
 */
@Entity(tableName = "story", primaryKeys = ["storyId"])
class StoryEntity {
    var storyId: String = ""
    var targetType: String = ""
    var targetId: String = ""
    var creatorId: String? = null
    var dataType: String? = null
    var data: JsonObject? = null
    var reactions: AmityReactionMap = AmityReactionMap()
    var reactionsCount: Int = 0
    var isDeleted: Boolean = false
    var syncState: String = "synced"
    var expiresAt: DateTime? = null
    var createdAt: DateTime? = null
    var updatedAt: DateTime? = null
}
