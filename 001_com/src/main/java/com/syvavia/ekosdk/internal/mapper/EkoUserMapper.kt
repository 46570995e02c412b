/*
 * Copies a stored user entity into the public AmityUser model. The map method delegates to the
 * private mapper.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity

class EkoUserMapper {

    /**
     * avatarFileId becomes profileImg and avatarCustomUrl becomes profileImgUrl. A null
     * description turns into an empty string, so description is never null here. All other fields
     * are copied as they are.
     */
    private fun mapper(entity: UserEntity): AmityUser {
        return AmityUser(
            mid = entity.mid,
            userId = entity.userId,
            displayName = entity.displayName,
            roles = entity.roles,
            flagCount = entity.flagCount,
            metadata = entity.metadata,
            profileImg = entity.avatarFileId,
            profileImgUrl = entity.avatarCustomUrl,
            description = entity.description ?: "",
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt,
            isGlobalBan = entity.isGlobalBan,
            isDeleted = entity.isDeleted,
            path = entity.path
        )
    }

    fun map(entity: UserEntity): AmityUser {
        return mapper(entity)
    }
}
