package com.elvivik.socialcloud.sdk.api.chat.message.reaction

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.syvavia.ekosdk.internal.usecase.post.ReactionPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

/**
 * The `AmityMessageReactionQuery` class allows querying reactions associated with chat messages.
 * It constructs queries to fetch specific reactions for a given message ID and optional reaction name.
 *
 * @param messageId The unique identifier of the message to query reactions for.
 * @param reactionName The optional name of the reaction.
 */
@Deprecated("Use AmityCoreClient.newReactionRepository().getReactions() instead")
class AmityMessageReactionQuery private constructor(
    private val messageId: String,
    private val reactionName: String
) {

    /**
     * Executes the query to retrieve reactions for the specified message.
     *
     * @return A `Flowable` containing a `PagingData` object with the list of `AmityReaction` objects.
     */
    fun query(): Flowable<PagingData<AmityReaction>> {
        // Each call builds its own use case and returns a separate Flowable. The reference type is
        // fixed to MESSAGE, so messageId is always read as a message id.
        return ReactionPagingDataUseCase().execute(
            AmityReactionReferenceType.MESSAGE,
            messageId,
            reactionName
        )
    }

    /**
     * Builder class for constructing an `AmityMessageReactionQuery` instance.
     *
     * @param messageId The unique identifier of the message to query reactions for.
     */
    class Builder(private val messageId: String) {

        /**
         * Stays at this default unless reactionName() is called, and is then passed to the use
         * case unchanged.
         */
        private var reactionName: String = ""

        /**
         * Sets the reaction name for the query. This is an optional filter.
         *
         * @param reactionName The name of the reaction to query.
         * @return The current `Builder` instance for method chaining.
         */
        fun reactionName(reactionName: String) = apply {
            // A later call replaces an earlier one, so only one name can be filtered on.
            this.reactionName = reactionName
        }

        /**
         * Builds an `AmityMessageReactionQuery` instance based on the configured parameters.
         *
         * @return An `AmityMessageReactionQuery` instance ready to execute the query.
         */
        fun build(): AmityMessageReactionQuery {
            // Copies the current values, so changing the builder afterwards does not affect
            // queries already built.
            return AmityMessageReactionQuery(messageId, reactionName)
        }
    }
}
