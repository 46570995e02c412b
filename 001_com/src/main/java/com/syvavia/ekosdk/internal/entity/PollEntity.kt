package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import com.google.gson.JsonArray
import com.syvavia.ekosdk.EkoObject
import org.joda.time.DateTime

/**
 * A stored poll, keyed by pollId; answers keep the server's answer objects (id, dataType, data,
 * voteCount, isVotedByUser) as seen by the current user.
 */
@Entity(tableName = "poll", primaryKeys = ["pollId"])
class PollEntity : EkoObject() {
    var pollId: String = ""
    var userId: String = ""
    var question: String = ""
    var answers: JsonArray = JsonArray()
    var answerType: String = ""
    var status: String = ""
    var closedAt: DateTime? = null
    var isDeleted: Boolean = false
    var isVoted: Boolean = false

    override fun getId(): String = pollId
}
