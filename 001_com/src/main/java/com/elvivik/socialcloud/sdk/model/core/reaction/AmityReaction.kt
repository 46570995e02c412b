/*
 * Holds one reaction as a read-only record: data class equality and hashCode cover all seven
 * fields, and each getter returns its private field unchanged.
 */
package com.elvivik.socialcloud.sdk.model.core.reaction

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import org.joda.time.DateTime

/**
 * One user's reaction on a message, post or comment.
 */
data class AmityReaction(
    private val reactionId: String,
    private val reactionName: String,
    private val referenceType: AmityReactionReferenceType?,
    private val referenceId: String,
    private val creatorId: String,
    private val creator: AmityUser?,
    private val createdAt: DateTime?,
) {
    fun getReactionId(): String = reactionId

    fun getReactionName(): String = reactionName

    /**
     * Of the identifying fields, this is the only one that may be null, so callers must handle a
     * reaction with no reference type.
     */
    fun getReferenceType(): AmityReactionReferenceType? = referenceType

    fun getReferenceId(): String = referenceId

    fun getCreatorId(): String = creatorId

    fun getCreator(): AmityUser? = creator

    fun getCreatedAt(): DateTime? = createdAt
}
