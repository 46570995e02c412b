package com.elvivik.socialcloud.sdk.model.social.comment

import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.google.gson.JsonObject
import com.syvavia.ekosdk.ReactorObject
import org.joda.time.DateTime

/**
 * A comment on a post (or a reply to a comment), as the app sees it. A comment waiting for review
 * is PENDING and shows only in the review queue.
 */
data class AmityComment(
    private val commentId: String,
    private val referenceType: String,
    private val referenceId: String,
    private val parentId: String?,
    private val userId: String,
    private val creator: AmityUser?,
    private val dataTypes: List<DataType>,
    private val data: JsonObject?,
    private val metadata: JsonObject?,
    private val childrenNumber: Int,
    private val reactions: AmityReactionMap,
    private val reactionCount: Int,
    private val flagCount: Int,
    private val mentionedUserIds: List<String>,
    private val isDeleted: Boolean,
    private val syncState: String,
    val approvalStatus: AmityCommentApprovalStatus,
    private val editedAt: DateTime?,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
) : ReactorObject {

    fun getCommentId(): String = commentId

    /** "post" or "content". */
    fun getReferenceType(): String = referenceType

    fun getReferenceId(): String = referenceId

    /** The comment this one replies to, null for a top-level comment. */
    fun getParentId(): String? = parentId

    fun getCreatorId(): String = userId

    fun getCreator(): AmityUser? = creator

    fun getDataTypes(): List<DataType> = dataTypes

    /** The text of a text comment, else "". */
    fun getText(): String = data?.get("text")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    fun getData(): JsonObject? = data

    fun getMetadata(): JsonObject? = metadata

    fun getChildCount(): Int = childrenNumber

    fun getReactionMap(): AmityReactionMap = reactions

    fun getReactionCount(): Int = reactionCount

    fun getFlagCount(): Int = flagCount

    fun getMentionedUserIds(): List<String> = mentionedUserIds

    fun isDeleted(): Boolean = isDeleted

    /** "syncing" while an optimistic comment waits for the server, "failed" when it was refused, else "synced". */
    fun getState(): String = syncState

    fun isEdited(): Boolean = editedAt != null && editedAt.isAfter(createdAt)

    fun getEditedAt(): DateTime? = editedAt

    fun getCreatedAt(): DateTime? = createdAt

    fun getUpdatedAt(): DateTime? = updatedAt

    override fun updatedAt(): DateTime? = updatedAt

    override fun uniqueId(): String = commentId

    /** The kinds of comment content; apiKey is the value the server and the database use. */
    enum class DataType(val apiKey: String) {
        TEXT("text"),
        IMAGE("image"),
        VIDEO("video");

        companion object {
            fun enumOf(apiKey: String?): DataType? = values().firstOrNull { it.apiKey == apiKey }
        }
    }
}
