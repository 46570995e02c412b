package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import com.syvavia.ekosdk.EkoObject

/**
 * One user's reaction of one name on a message, post or comment; a user has at most one of each
 * name on a reference.
 */
@Entity(tableName = "reaction", primaryKeys = ["referenceType", "referenceId", "userId", "reactionName"])
class EkoReactionEntity : EkoObject() {

    var reactionId: String = ""

    var referenceType: String = ""

    var referenceId: String = ""

    var userId: String = ""

    var reactionName: String = ""

    override fun getId(): String = reactionId
}
