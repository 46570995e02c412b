/*
 * Builds the public category model from a stored entity, copying its fields in order.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory

/**
 * Takes the avatar from the stored file of the category's avatarFileId, when there is one.
 */
internal class CategoryModelMapper : ModelMapper<CommunityCategoryEntity, AmityCommunityCategory>() {

    /**
     * The avatar comes from a direct FileLocalDataStore read for each mapped category. With no
     * avatarFileId, or no stored file for it, the avatar is null while the id still passes
     * through. An id whose file is not stored yet gives avatarFileId set and avatar null.
     */
    override fun map(entity: CommunityCategoryEntity): AmityCommunityCategory = AmityCommunityCategory(
        entity.categoryId,
        entity.name,
        entity.avatarFileId,
        entity.avatarFileId?.let { FileLocalDataStore().getFile(it) }?.let { AmityImage(RawFileModelMapper().map(it)) },
        entity.metadata,
        entity.isDeleted,
        entity.createdAt,
        entity.updatedAt
    )
}
