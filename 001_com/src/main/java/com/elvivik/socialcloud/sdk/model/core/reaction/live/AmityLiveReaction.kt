package com.elvivik.socialcloud.sdk.model.core.reaction.live

import org.joda.time.DateTime

/**
 * One live reaction: [userId] reacted with [reactionName] on a room or on the post that carries it
 * ([referenceType], [referenceId]) at [occurredAt].
 */
data class AmityLiveReaction(
    val referenceType: String,
    val referenceId: String,
    val reactionName: String,
    val userId: String,
    val occurredAt: DateTime,
)
