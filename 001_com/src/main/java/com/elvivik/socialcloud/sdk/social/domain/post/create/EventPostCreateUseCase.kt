/*
 * Creates an event-type post. It builds a JSON data object holding the event id, the text and an
 * optional title, and submits it through PostRepository.createPostV4 with DataType.EVENT. It then
 * passes the emitted value to PostGetUseCase to read the post back, and fails with ITEM_NOT_FOUND
 * when that returns null.
 */
package com.elvivik.socialcloud.sdk.social.domain.post.create

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostCreateUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class EventPostCreateUseCase : PostCreateUseCase {
    fun execute(
        targetType: String,
        targetId: String,
        eventId: String,
        text: String,
        title: String?,
        metadata: JsonObject?,
        mentionUserIds: List<String>?,
        hashtags: List<String>?,
        tags: List<String>? = null
    ): Single<AmityPost> {
        val data = composeData(eventId, text, title)
        // The null is passed in createPostV4's fourth position, next to the data. Mention user ids
        // are converted with the inherited mapMentionees.
        return PostRepository()
            .createPostV4(
                targetType,
                targetId,
                data,
                null,
                AmityPost.DataType.EVENT,
                metadata,
                mapMentionees(mentionUserIds),
                hashtags,
                tags
            )
            .flatMap {
                // A null lookup result becomes an error rather than a silent empty result, so
                // subscribers always get either a post or an AmityException.
                val post = PostGetUseCase().execute(it)
                if (post != null) {
                    Single.just(post)
                } else {
                    Single.error(AmityException.create("Post not found", null, AmityError.ITEM_NOT_FOUND))
                }
            }
    }

    private fun composeData(eventId: String, text: String, title: String?): JsonObject {
        val data = JsonObject()
        data.addProperty("eventId", eventId)
        data.addProperty("text", text)
        // Blank titles, such as "  ", are dropped, so the data then holds only eventId and text.
        title?.takeIf { it.isNotBlank() }
            ?.also {
                data.addProperty("title", it)
            }
        return data
    }
}
