/*
 * Converts a stored comment row into the public comment model field by field; most fields pass
 * through unchanged, and the few that are reshaped are noted on the mapping.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.syvavia.ekosdk.internal.entity.CommentEntity

/**
 * A stored comment as the app sees it, before CommentComposerUseCase adds its creator.
 */
class CommentModelMapper : ModelMapper<CommentEntity, AmityComment>() {

    /**
     * Data type strings without a matching enum value are dropped rather than failing. Mentionees
     * are flattened into one list of user ids, and a mentionee with null ids adds none:
     * [{a,b},{null},{c}] gives [a,b,c]. The approval status string goes through enumOf.
     */
    override fun map(entity: CommentEntity): AmityComment = AmityComment(
        commentId = entity.commentId,
        referenceType = entity.referenceType,
        referenceId = entity.referenceId,
        parentId = entity.parentId,
        userId = entity.userId,
        creator = null,
        dataTypes = entity.dataTypes.mapNotNull { AmityComment.DataType.enumOf(it) },
        data = entity.data,
        metadata = entity.metadata,
        childrenNumber = entity.childrenNumber,
        reactions = entity.reactions,
        reactionCount = entity.reactionCount,
        flagCount = entity.flagCount,
        mentionedUserIds = entity.mentionees.flatMap { it.userIds.orEmpty() },
        isDeleted = entity.isDeleted,
        syncState = entity.syncState,
        approvalStatus = AmityCommentApprovalStatus.enumOf(entity.approvalStatus),
        editedAt = entity.editedAt,
        createdAt = entity.createdAt,
        updatedAt = entity.updatedAt,
    )
}
