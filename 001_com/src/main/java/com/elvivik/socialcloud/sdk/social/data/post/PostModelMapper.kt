/*
 * Converts a stored post row into the post object the app receives. `map` copies most columns
 * across one to one and passes the raw JSON payload and its type string to `data`, which builds
 * the typed payload. The mapper reads no database and keeps no state, so one instance can serve
 * any number of calls.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.PostEntity

/**
 * A stored post as the app sees it, before PostComposerUseCase adds its creator, children and files.
 * The comment count is the one the comment count engine keeps.
 */
class PostModelMapper : ModelMapper<PostEntity, AmityPost>() {

    /**
     * `mentionedUserIds` joins the `userIds` of every mentionee in order, and a mentionee whose
     * `userIds` is null adds nothing. For example, mentionees with [a, b], null and [c] give [a,
     * b, c]. `dataType` is read with the same `enumOf` on the same string that `data` switches on,
     * so the two always agree.
     */
    override fun map(entity: PostEntity): AmityPost = AmityPost(
        postId = entity.postId,
        targetType = entity.targetType,
        targetId = entity.targetId,
        parentPostId = entity.parentPostId,
        postedUserId = entity.postedUserId,
        creator = null,
        dataType = AmityPost.DataType.enumOf(entity.postDataType),
        data = data(entity.postDataType, entity.data),
        metadata = entity.metadata,
        childPostIds = entity.childPostIds,
        children = emptyList(),
        commentCount = entity.localCommentCount,
        reactions = entity.reactions,
        reactionCount = entity.reactionCount,
        flagCount = entity.flagCount,
        feedType = AmityFeedType.enumOf(entity.feedType),
        mentionedUserIds = entity.mentionees.flatMap { it.userIds.orEmpty() },
        hashtags = entity.hashtags,
        tags = entity.tags,
        isDeleted = entity.isDeleted,
        editedAt = entity.editedAt,
        createdAt = entity.createdAt,
        updatedAt = entity.updatedAt,
    )

    /**
     * Picks the payload by data type and reads each field as a JSON primitive. A null `data`, a
     * missing key, or an object or array value each read as null. Required ids then fall back to
     * an empty string, while optional fields such as title or thumbnail stay null. For example,
     * IMAGE with `{"fileId": {}}` gives an IMAGE with id "". Any type outside the listed cases
     * becomes CUSTOM, which keeps the type string and the JSON unchanged.
     */
    private fun data(dataType: String, data: JsonObject?): AmityPost.Data {
        fun string(key: String): String? = data?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        return when (AmityPost.DataType.enumOf(dataType)) {
            AmityPost.DataType.TEXT -> AmityPost.Data.TEXT(string("text") ?: "", string("title"))
            AmityPost.DataType.IMAGE -> AmityPost.Data.IMAGE(string("fileId") ?: "", null)
            AmityPost.DataType.FILE -> AmityPost.Data.FILE(string("fileId") ?: "", null)
            AmityPost.DataType.VIDEO -> AmityPost.Data.VIDEO(string("thumbnailFileId"), string("fileId"), null)
            AmityPost.DataType.POLL -> AmityPost.Data.POLL(string("pollId") ?: "", null)
            AmityPost.DataType.EVENT -> AmityPost.Data.EVENT(string("eventId") ?: "", string("title"), string("text") ?: "")
            AmityPost.DataType.LIVE_STREAM -> AmityPost.Data.LIVE_STREAM(string("streamId") ?: "")
            else -> AmityPost.Data.CUSTOM(dataType, data)
        }
    }
}
