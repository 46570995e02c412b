package com.elvivik.socialcloud.sdk.social.domain.post.create

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.usecase.post.PostCreateUseCase
import io.reactivex.rxjava3.core.Single

/**
 * Creates a post of any kind and gives it as stored. [dataType] is sent for the custom kinds (poll,
 * live stream, event); the others are text posts whose attachments become child posts. A post with
 * neither text nor attachments is refused before anything is sent.
 */
class PostCreateV4UseCase : PostCreateUseCase {
    fun execute(
        targetType: String,
        targetId: String,
        data: JsonObject,
        text: String,
        attachments: List<AmityPostAttachment>?,
        dataType: AmityPost.DataType?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        hashtags: List<String>?,
        tags: List<String>?,
    ): Single<AmityPost> = Single.defer {
        when {
            targetId.isBlank() -> Single.error(IllegalArgumentException("targetId must not be empty"))
            dataType == null && text.isBlank() && attachments.isNullOrEmpty() ->
                Single.error(IllegalArgumentException("a post needs a text or attachments"))
            else -> PostRepository()
                .createPostV4(targetType, targetId, data, attachments, dataType, metadata, mentionees, hashtags, tags)
                .flatMap { postId ->
                    PostGetUseCase().execute(postId)?.let { Single.just(it) }
                        ?: Single.error(AmityException.create("Post not found", null, AmityError.ITEM_NOT_FOUND))
                }
        }
    }
}
