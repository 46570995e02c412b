/*
 * Maps user DTOs from the API to Room user entities one field at a time. Missing role and
 * permission lists, the flag count and the ban, deleted and brand flags get empty, zero or false
 * values, so the entity holds none of them as null.
 */
package com.elvivik.socialcloud.sdk.core.data.user

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto

class UserEntityMapper : EntityMapper<EkoUserDto, UserEntity>() {

    override fun map(list: List<EkoUserDto>): List<UserEntity> {
        return list.map { dto ->
            UserEntity().apply {
                userId = dto.userId
                mid = dto.mid
                displayName = dto.displayName
                description = dto.description
                avatarFileId = dto.avatarFileId
                avatarCustomUrl = dto.avatarCustomUrl
                // Null roles or permissions become empty AmityRoles and AmityPermissions, so
                // readers need no null check.
                roles = AmityRoles(dto.roles ?: emptyList())
                permissions = AmityPermissions(dto.permissions ?: emptyList())
                // A missing flag count becomes 0.
                flagCount = dto.flagCount ?: 0
                metadata = dto.metadata
                // Missing ban, deleted and brand flags become false; the other fields are copied
                // as they are, nulls included.
                isGlobalBan = dto.isGlobalBan ?: false
                isDeleted = dto.isDeleted ?: false
                isBrand = dto.isBrand ?: false
                userType = dto.userType
                path = dto.path
                createdAt = dto.createdAt
                updatedAt = dto.updatedAt
            }
        }
    }
}
