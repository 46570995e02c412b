/*
 * Turns server category DTOs into database entities one for one, keeping list order.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityCategoryDto

internal class CategoryEntityMapper : EntityMapper<EkoCommunityCategoryDto, CommunityCategoryEntity>() {

    override fun map(list: List<EkoCommunityCategoryDto>): List<CommunityCategoryEntity> = list.map { dto ->
        CommunityCategoryEntity().apply {
            categoryId = dto.categoryId
            // A missing name is stored as "" and a missing deleted flag as false, so a category
            // without the flag counts as not deleted.
            name = dto.name ?: ""
            avatarFileId = dto.avatarFileId
            metadata = dto.metadata
            isDeleted = dto.deleted ?: false
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
        }
    }
}
