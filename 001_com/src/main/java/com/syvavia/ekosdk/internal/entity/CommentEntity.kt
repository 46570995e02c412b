package com.syvavia.ekosdk.internal.entity

import androidx.annotation.NonNull
import androidx.room.Entity
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * A comment in the "comment" table, keyed by the commentId the client gives it. targetType and
 * targetId name the feed of the post it is on, which the review queue filters by.
 */
@Entity(tableName = "comment", primaryKeys = ["commentId"])
class CommentEntity : EkoObject() {
    @NonNull
    var commentId: String = ObjectId.get().toHexString()
    @NonNull
    var path: String = ""
    @NonNull
    var referenceType: String = ""
    @NonNull
    var referenceId: String = ""
    @NonNull
    var userId: String = ""
    var parentId: String? = null
    var rootId: String? = null
    var dataType: String? = null
    var dataTypes: List<String> = emptyList()
    var data: JsonObject? = null
    var attachments: JsonArray? = null
    var metadata: JsonObject? = null
    var childrenNumber: Int = 0
    var flagCount: Int = 0
    var reactionCount: Int = 0
    var reactions: AmityReactionMap = AmityReactionMap()
    var isDeleted: Boolean = false
    var editedAt: DateTime? = null
    var segmentNumber: Int = 0
    @NonNull
    var approvalStatus: String = "approved"
    var mentionees: List<EkoMentioneesDto> = emptyList()
    var targetType: String? = null
    var targetId: String? = null
    /** "syncing", "failed" or "synced". */
    @NonNull
    var syncState: String = "synced"

    override fun getId(): String = commentId
}
