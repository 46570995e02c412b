package com.elvivik.socialcloud.sdk.api.social.comment.create

import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.usecase.comment.CreateCommentUseCase
import io.reactivex.rxjava3.core.Single

/**
 * Base of the comment creators: each kind gives its data and attachments, and [send] creates the
 * comment.
 */
abstract class AmityCommentCreator(
    private val referenceType: String,
    private val referenceId: String,
    private val parentId: String?,
    private val commentId: String?,
    private val metadata: JsonObject?,
    private val mentionees: List<AmityMentioneeTarget>?,
    private val dataTypes: List<String>,
    private val links: List<AmityLink>?,
    private val isOptimistic: Boolean,
) {
    abstract fun getData(): JsonObject

    abstract fun getAttachments(): JsonArray?

    /** Creates the comment; it fails with IllegalArgumentException when the comment has no content. */
    fun send(): Single<AmityComment> = Single.defer {
        require(dataTypes.isNotEmpty() || getAttachments()?.isEmpty == false) { "a comment needs a text or attachments" }
        CreateCommentUseCase().execute(
            referenceType, referenceId, parentId, commentId, getData(), dataTypes.distinct(), getAttachments(), metadata,
            mentionees, links, isOptimistic
        )
    }
}
