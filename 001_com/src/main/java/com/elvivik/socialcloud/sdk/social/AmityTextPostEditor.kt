/*
 * Describes an edit to an existing text post. The Builder collects text, metadata and user
 * mentions, and build() passes them with the post ID to PostEditor. getData() then turns the text
 * into the JSON object for the edit.
 */
package com.elvivik.socialcloud.sdk.social

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.feed.PostEditor
import com.google.gson.JsonObject

class AmityTextPostEditor internal constructor(postId: String, private val text: String?, metadata: JsonObject?, mentionees: List<AmityMentioneeTarget>?) :
    PostEditor(postId, metadata, mentionees, null) {

    override fun getData(): JsonObject {
        val jsonObject = JsonObject()
        // Null text leaves the object empty, so no text key is written at all rather than a null
        // value.
        text?.let { jsonObject.addProperty("text", text) }
        return jsonObject
    }

    class Builder(private val postId: String) : PostEditor.Builder(postId) {
        private var text: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

        override fun text(text: String?): Builder {
            this.text = text
            return this
        }

        override fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        fun mentionUsers(userIds: List<String>): Builder {
            // Each call replaces any earlier mentions with a single USER-type target that holds
            // every given user ID.
            this.mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
            return this
        }

        override fun build(): AmityTextPostEditor = AmityTextPostEditor(postId, text, metadata, mentionees)
    }
}
