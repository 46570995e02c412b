/*
 * The base for editors of posts that carry text plus attachments: PostEditor receives the id,
 * metadata, mentionees and attachments, and this class only turns the optional text into the post
 * data. Its Builder fixes the attachment element type per subclass, so each concrete builder
 * converts its own media into attachments.
 */
package com.syvavia.ekosdk.feed.edit

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.feed.PostEditor
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.google.gson.JsonObject

/**
 * This is a post editor for text post with attachments.
 * use [Builder] to set parameters like [text] and [metadata]
 *
 */
abstract class AmityAttachmentPostEditor internal constructor(
    postId: String,
    private val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?,
    attachments: List<AmityPostAttachment>?
) : PostEditor(postId, metadata, mentionees, attachments) {

    /**
     * A fresh JsonObject is built on every call; a null text yields an empty object with no "text"
     * key.
     */
    override fun getData(): JsonObject {
        val dataJson = JsonObject()
        if (text != null) {
            dataJson.addProperty("text", text)
        }
        return dataJson
    }

    /**
     * This is a builder class for any attachment post such
     * as image post or video post etc.
     *
     */
    abstract class Builder<T : Any> internal constructor(postId: String) :
        PostEditor.Builder(postId) {

        /**
         * Provides the attachments that will be used in updated post.
         * The post data type is determined in each sub class.
         * @param attachments List<T> where T is the attachment type of the sub class.
         *
         * @return AmityAttachmentPostEditor.Builder it self for chained method.
         */
        abstract fun attachments(attachments: List<T>): AmityAttachmentPostEditor.Builder<T>
    }
}
