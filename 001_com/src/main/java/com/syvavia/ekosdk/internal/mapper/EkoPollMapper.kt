/*
 * Turns a stored poll row into an AmityPoll: each element of the answers JSON array becomes an
 * AmityPollAnswer, and the stored answerType and status strings go through fromApiKey.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.syvavia.ekosdk.internal.entity.PollEntity
import org.joda.time.DateTime

/**
 * A stored poll as the app sees it; text answers only, as the server makes no other kind.
 */
class EkoPollMapper {
    /**
     * Every answers element must be a JSON object with an id, or the mapping throws. A missing
     * data becomes empty text, voteCount becomes 0 and isVotedByUser becomes false. A null
     * closedAt, createdAt or updatedAt becomes DateTime(0), the 1970 epoch in UTC.
     */
    fun map(entity: PollEntity): AmityPoll = AmityPoll(
        pollId = entity.pollId,
        userId = entity.userId,
        question = entity.question,
        answers = entity.answers.map { it.asJsonObject }.map { answer ->
            AmityPollAnswer(
                id = answer.get("id").asString,
                data = AmityPollAnswer.Data.TEXT(answer.get("data")?.asString ?: ""),
                voteCount = answer.get("voteCount")?.asInt ?: 0,
                isVotedByUser = answer.get("isVotedByUser")?.asBoolean ?: false,
            )
        },
        answerType = AmityPoll.AnswerType.fromApiKey(entity.answerType),
        status = AmityPoll.Status.fromApiKey(entity.status),
        closedAt = entity.closedAt ?: DateTime(0),
        isDeleted = entity.isDeleted,
        isVoted = entity.isVoted,
        createdAt = entity.createdAt ?: DateTime(0),
        updatedAt = entity.updatedAt ?: DateTime(0),
    )
}
