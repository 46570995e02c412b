/*
 * Represents one feed post as an immutable value read through getters. A parent post lists its
 * attachment posts twice, as ids and as composed AmityPost objects. Content is split in two:
 * DataType names the kind by its server key, while the sealed Data holds the typed payload. As a
 * ReactorObject, a post is keyed by postId and dated by updatedAt. The current user's reactions
 * are attached separately after construction.
 */
package com.elvivik.socialcloud.sdk.model.social.post

import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.google.gson.JsonObject
import com.syvavia.ekosdk.ReactorObject
import org.joda.time.DateTime

/**
 * A post on a user's or a community's feed, as the app sees it. A post with attachments is a
 * parent post whose [getChildren] carry one image, file or video each.
 */
data class AmityPost(
    private val postId: String,
    private val targetType: String,
    private val targetId: String,
    private val parentPostId: String?,
    private val postedUserId: String,
    private val creator: AmityUser?,
    private val dataType: DataType,
    private val data: Data,
    private val metadata: JsonObject?,
    private val childPostIds: List<String>,
    private val children: List<AmityPost>,
    private val commentCount: Int,
    private val reactions: AmityReactionMap,
    private val reactionCount: Int,
    private val flagCount: Int,
    private val feedType: AmityFeedType,
    private val mentionedUserIds: List<String>,
    private val hashtags: List<String>,
    private val tags: List<String>,
    private val isDeleted: Boolean,
    private val editedAt: DateTime?,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
) : ReactorObject {

    fun getPostId(): String = postId

    /** "user" or "community". */
    fun getTargetType(): String = targetType

    /**
     * Holds a user id or a community id depending on getTargetType; getCommunityId returns it only
     * when the type equals TARGET_COMMUNITY.
     */
    fun getTargetId(): String = targetId

    /** The community the post is on, null on a user's feed. */
    fun getCommunityId(): String? = targetId.takeIf { targetType == TARGET_COMMUNITY }

    fun getParentPostId(): String? = parentPostId

    fun getCreatorId(): String = postedUserId

    fun getCreator(): AmityUser? = creator

    fun getDataType(): DataType = dataType

    fun getData(): Data = data

    fun getMetadata(): JsonObject? = metadata

    fun getChildren(): List<AmityPost> = children

    /**
     * The ids stay internal while callers use getChildren. The two lists are separate fields, and
     * nothing in this class keeps them in step.
     */
    internal fun getChildPostIds(): List<String> = childPostIds

    fun getCommentCount(): Int = commentCount

    fun getReactionMap(): AmityReactionMap = reactions

    fun getReactionCount(): Int = reactionCount

    /** The current user's reaction names, filled in when the post is composed. */
    internal var myReactions: List<String> = emptyList()

    /**
     * myReactions is declared in the class body, so equals, hashCode and copy ignore it, and a
     * copy starts with an empty list.
     */
    fun getMyReactions(): List<String> = myReactions

    fun getFlagCount(): Int = flagCount

    fun getFeedType(): AmityFeedType = feedType

    fun getMentionedUserIds(): List<String> = mentionedUserIds

    fun getHashtags(): List<String> = hashtags

    fun getTags(): List<String> = tags

    fun isDeleted(): Boolean = isDeleted

    /**
     * Joda's isAfter treats a null instant as now. With createdAt 10:00, an editedAt of 10:00
     * gives false because equal is not after, and 10:05 gives true. With createdAt null, the
     * result is true only for an editedAt in the future.
     */
    fun isEdited(): Boolean = editedAt != null && editedAt.isAfter(createdAt)

    fun getEditedAt(): DateTime? = editedAt

    fun getCreatedAt(): DateTime? = createdAt

    fun getUpdatedAt(): DateTime? = updatedAt

    override fun updatedAt(): DateTime? = updatedAt

    override fun uniqueId(): String = postId

    /**
     * The kinds of post data; apiKey is the value the server and the database use. An unknown key
     * is CUSTOM.
     */
    enum class DataType(val apiKey: String) {
        TEXT("text"),
        IMAGE("image"),
        FILE("file"),
        VIDEO("video"),
        AUDIO("audio"),
        GIF("gif"),
        POLL("poll"),
        EVENT("event"),
        LIVE_STREAM("liveStream"),
        CUSTOM("custom");

        companion object {
            /**
             * Matching is exact, case included: "liveStream" gives LIVE_STREAM, while
             * "livestream", "story" or null all give CUSTOM.
             */
            fun enumOf(apiKey: String?): DataType = values().firstOrNull { it.apiKey == apiKey } ?: CUSTOM
        }
    }

    /**
     * What a post holds, by its data type.
     */
    sealed class Data {
        /**
         * Each variant carries the ids it needs. The resolved objects beside them (image, file,
         * video, poll, stream) are nullable, so callers must cope with an id whose object is
         * absent.
         */
        data class TEXT(val text: String, val title: String?) : Data()
        data class IMAGE(val fileId: String, val image: AmityImage?) : Data()
        data class FILE(val fileId: String, val file: AmityFile?) : Data()
        data class VIDEO(val thumbnailFileId: String?, val videoFileId: String?, val video: AmityVideo?) : Data()
        data class POLL(val pollId: String, val poll: AmityPoll?) : Data()
        data class EVENT(val eventId: String, val title: String?, val text: String) : Data()
        data class LIVE_STREAM(val streamId: String, val stream: AmityStream? = null) : Data()
        /**
         * Keeps the unmatched type string and its raw JSON, so content of an unknown kind is still
         * available.
         */
        data class CUSTOM(val dataType: String, val rawData: JsonObject?) : Data()
    }

    /**
     * These are the targetType values; getCommunityId compares against TARGET_COMMUNITY.
     */
    companion object {
        const val TARGET_USER = "user"
        const val TARGET_COMMUNITY = "community"
    }
}
