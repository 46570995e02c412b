/*
 * Builds the edits for a text message. The builder holds each field as null until it is set. build
 * wraps the text in a JSON data object and passes null for every field left out, which the base
 * editor receives through the overridden properties.
 */
package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.util.EkoPreconditions

/**
 * Edits a text message: its text (which must not be blank), tags, metadata and mentions; what is
 * not set is left as it is.
 */
class AmityTextMessageEditor private constructor(
    messageId: String,
    override val data: JsonObject?,
    override val tags: AmityTags?,
    override val metadata: JsonObject?,
    override val mentionees: List<AmityMentioneeTarget>?,
) : AmityMessageEditor(messageId) {

    /**
     * The constructor is internal, so only SDK code makes an editor, and always for one message
     * id.
     */
    class Builder internal constructor(private val messageId: String) {
        /**
         * Null means the text is not changed.
         */
        private var text: String? = null
        private var tags: AmityTags? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

        /**
         * Unlike the creator, the editor checks the text as it is set, and stores the value that
         * checkValidParameter returns.
         */
        fun text(text: String) = apply { this.text = EkoPreconditions.checkValidParameter(text, "text") }

        fun tags(tags: AmityTags) = apply { this.tags = tags }

        fun metadata(metadata: JsonObject) = apply { this.metadata = metadata }

        /**
         * Replaces earlier mentions with one user target for all the ids. If this is never called,
         * mentionees stay null, which is not the same as an empty list.
         */
        fun mentionUsers(userIds: List<String>) = apply {
            mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
        }

        /**
         * Text "hi" becomes {"text":"hi"}; with no text, data is null.
         */
        fun build(): AmityTextMessageEditor =
            AmityTextMessageEditor(messageId, text?.let { JsonObject().apply { addProperty("text", it) } }, tags, metadata, mentionees)
    }
}
