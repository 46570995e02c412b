/*
 * Turns comment records from the server into CommentEntity objects, and picks which of two
 * entities for the same comment to keep. The shared MAPPER copies each dto field straight across,
 * converting only the approval status and skipping absent mentionees. update compares updatedAt
 * timestamps so that an older incoming record cannot replace a newer stored one.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.entity.CommentEntity

internal interface EkoCommentMapper : EkoObjectMapper<EkoCommentDto, CommentEntity> {
    companion object {
        val MAPPER: EkoCommentMapper = object : EkoCommentMapper {
            override fun map(dto: EkoCommentDto): CommentEntity {
                return CommentEntity().apply {
                    commentId = dto.commentId
                    path = dto.path
                    referenceType = dto.referenceType
                    referenceId = dto.referenceId
                    userId = dto.userId
                    parentId = dto.parentId
                    rootId = dto.rootId
                    dataType = dto.dataType
                    dataTypes = dto.dataTypes
                    data = dto.data
                    attachments = dto.attachments
                    metadata = dto.metadata
                    childrenNumber = dto.childrenNumber
                    flagCount = dto.flagCount
                    reactionCount = dto.reactionCount
                    reactions = dto.reactions
                    isDeleted = dto.deleted
                    editedAt = dto.editedAt
                    createdAt = dto.createdAt
                    updatedAt = dto.updatedAt
                    segmentNumber = dto.segmentNumber
                    targetType = dto.targetType
                    targetId = dto.targetId
                    // The raw status string goes through AmityCommentApprovalStatus.enumOf and is
                    // stored as that constant's apiKey, so the entity holds the key of whichever
                    // constant enumOf picks rather than the raw text.
                    approvalStatus= AmityCommentApprovalStatus.enumOf(dto.approvalStatus).apiKey
                    // When the dto has no mentionees, the entity keeps its freshly constructed
                    // value instead of being set to null.
                    dto.mentionees?.let {
                        mentionees = it
                    }
                }
            }
        }
    }

    // Keeps the incoming entity unless the stored one is strictly newer.
    override fun update(objectOnDisk: CommentEntity, objectToSave: CommentEntity): CommentEntity {
        return if (objectToSave.updatedAt.isAfter(objectOnDisk.updatedAt) || objectToSave.updatedAt.isEqual(objectOnDisk.updatedAt)) {
            objectToSave
        } else {
            objectOnDisk
        }
    }
}
