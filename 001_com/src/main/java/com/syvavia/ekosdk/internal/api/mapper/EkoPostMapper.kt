package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto

interface EkoPostMapper : EkoObjectMapper<EkoPostDto, PostEntity> {

    /**
     * compare post entity to be saved with the existing entity on disk
     *
     * the [objectToSave] parameter must not be null
     *
     * @param objectOnDisk existing object on disk
     * @param objectToSave the new [objectToSave] that will be saved on disk
     *
     * @return the object to be saved on disk
     */
    override fun update(objectOnDisk: PostEntity, objectToSave: PostEntity): PostEntity {
        // Ties go to the incoming entity. If both copies carry the same updatedAt, objectToSave
        // replaces the disk copy. Only a strictly older objectToSave keeps objectOnDisk.
        return if(objectToSave.updatedAt.isAfter(objectOnDisk.updatedAt) || objectToSave.updatedAt.isEqual(objectOnDisk.updatedAt)) objectToSave else objectOnDisk
    }

    companion object {

        /**
         * Every read of mAPPER returns this one shared instance.
         */
        private val MAPPER: EkoPostMapper = object : EkoPostMapper {
            override fun map(dto: EkoPostDto): PostEntity {
                return PostEntity().apply {
                    postId = dto.postId
                    mid = dto.mid
                    path = dto.path
                    targetType = dto.targetType
                    targetId = dto.targetId
                    parentPostId = dto.parentPostId
                    postedUserId = dto.postedUserId
                    sharedUserId = dto.sharedUserId
                    postDataType = dto.dataType
                    data = dto.data
                    metadata = dto.metadata
                    sharedCount = dto.sharedCount
                    // A DTO without reactions is stored with an empty reaction map, so the entity
                    // never holds null reactions.
                    reactions = dto.reactions ?: AmityReactionMap()
                    reactionCount = dto.reactionCount
                    flagCount = dto.flagCount
                    commentCount = dto.commentsCount
                    childPostIds = dto.children
                    isDeleted = dto.deleted
                    feedType = dto.feedType
                    editedAt = dto.editedAt
                    createdAt = dto.createdAt
                    updatedAt = dto.updatedAt
                    // When the DTO has no mentionees, the entity's own default value stays in
                    // place instead of being overwritten with null.
                    if (dto.mentionees != null) {
                        mentionees = dto.mentionees
                    }
                }
            }
        }

        val mAPPER: EkoPostMapper
            get() = MAPPER
    }
}
