/*
 * Wraps the edit in Completable.defer, so the id check and the server call run only on subscribe,
 * and each new subscription sends the edit again.
 */
package com.elvivik.socialcloud.sdk.social.domain.post.update

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityAttachmentProductTags
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityProductTag
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable

/**
 * Sends the changes to a post; the mentioned user ids become one user mention.
 */
class PostEditUseCase {
    /**
     * Null parameters are forwarded as null. An empty mentionees list still becomes one USER
     * target that holds no ids.
     */
    fun execute(
        postId: String,
        data: JsonObject?,
        metadata: JsonObject?,
        mentionees: List<String>?,
        attachments: List<AmityPostAttachment>?,
        hashtags: List<String>?,
        tags: List<String>?,
        links: List<AmityLink>?,
        productTags: List<AmityProductTag.Text>?,
        attachmentProductTags: AmityAttachmentProductTags?,
        roomProductTags: List<AmityProductTag.Media>?,
        pinnedProductId: String?,
    ): Completable = Completable.defer {
        // If checkValidId throws inside defer, the exception arrives as the Completable's error
        // instead of being thrown at call time.
        PostRepository().editPost(
            EkoPreconditions.checkValidId(postId, "postId"), data, metadata,
            mentionees?.let { listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, it)) },
            attachments, hashtags, tags, links, productTags, attachmentProductTags, roomProductTags, pinnedProductId
        )
    }
}
