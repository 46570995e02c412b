/*
 * The base of the older post editors: a subclass turns its text into the post data through
 * getData(), and apply() sends that data with the metadata, mentions and attachments to the post
 * edit. Fields left null are not changed on the post.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment as PostAttachment
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.google.gson.JsonObject
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.Completable

abstract class PostEditor(
    private val postId: String,
    private val metadata: JsonObject?,
    private val mentionees: List<AmityMentioneeTarget>?,
    private val attachments: List<AmityPostAttachment>?
) {
    internal abstract fun getData(): JsonObject

    fun apply(): Completable = io.reactivex.rxjava3.core.Completable.defer {
        PostRepository().editPost(
            EkoPreconditions.checkValidId(postId, "postId"), getData(), metadata, mentionees,
            attachments?.map { PostAttachment(it.fileId, it.type) }, null, null, null, null, null, null, null
        )
    }.toV2()

    abstract class Builder(postId: String) {
        abstract fun text(text: String?): Builder

        abstract fun metadata(metadata: JsonObject): Builder

        abstract fun build(): PostEditor
    }
}
