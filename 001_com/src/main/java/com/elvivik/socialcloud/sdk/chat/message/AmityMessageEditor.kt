/*
 * Sends an update for one existing message, identified by the id fixed at construction. Subclasses
 * fill in the four nullable properties. apply() reads them and passes them by name to
 * MessageUpdateUseCase, returning the result as a Completable.
 */
package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.message.MessageUpdateUseCase
import com.google.gson.JsonObject
import io.reactivex.Completable

/**
 * ## Details
 * The base class used to edit a message inside a channel.
 *
 * ## Remarks
 * The [AmityMessageEditor] is the base class for all message edit objects that are written and persisted in Amity.
 * In general, the builder design pattern is used to allow flexibility.
 * The objects to be used when editing a message are class that extend from the [AmityMessageEditor] .
 */
abstract class AmityMessageEditor internal constructor(
    private val messageId: String
) {

    /**
     * Read on every apply() call. Any of these four may be null, and each one goes to the use case
     * as it is.
     */
    internal abstract val data: JsonObject?

    internal abstract val tags: AmityTags?

    internal abstract val metadata: JsonObject?

    internal abstract val mentionees: List<AmityMentioneeTarget>?

    fun apply(): Completable {
        return MessageUpdateUseCase().execute(
            messageId = messageId,
            data = data,
            tags = tags,
            metadata = metadata,
            mentionees = mentionees
        ).toV2()
    }
}
