package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.TaggedEkoObject
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto

/**
 * A stored chat message: the server's copy, or one created here and not yet synced (see syncState).
 */
@Entity(tableName = "message", indices = [Index("subChannelId"), Index("channelId")])
class EkoMessageEntity : EkoObject(), TaggedEkoObject {

    @PrimaryKey
    var messageId: String = ""

    var channelId: String = ""

    var subChannelId: String = ""

    var channelType: String? = null

    var userId: String = ""

    var parentId: String? = null

    var channelSegment: Int = 0

    var childrenNumber: Int = 0

    var dataType: String = ""

    var data: JsonObject? = null

    var fileId: String? = null

    var metadata: JsonObject? = null

    override var tags: AmityTags = AmityTags()

    var mentionees: List<EkoMentioneesDto>? = null

    var isDeleted: Boolean = false

    var flagCount: Int = 0

    var reactions: AmityReactionMap = AmityReactionMap()

    var reactionCount: Int = 0

    var myReactions: List<String> = emptyList()

    var editedAt: org.joda.time.DateTime? = null

    /** The stateName of an AmityMessage.State. */
    var syncState: String = ""

    /** Changed to have observers read the message again, e.g. when its markers move. */
    var markerHash: Int = 0

    override fun getId(): String = messageId
}
