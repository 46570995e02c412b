package com.elvivik.socialcloud.sdk.core.data.user.flag

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto

/**
 * The flags a payload carries for each user: how often it was flagged and the hash of who flagged it.
 */
internal class UserFlagEntityMapper : EntityMapper<EkoUserDto, UserEntity>() {

    override fun map(list: List<EkoUserDto>): List<UserEntity> = list.map { dto ->
        UserEntity().apply {
            userId = dto.userId
            flagCount = dto.flagCount ?: 0
            hashFlag = dto.hashFlag?.takeIf { it.isJsonObject }?.asJsonObject
        }
    }
}
