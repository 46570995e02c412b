/*
 * Converts a stored message row into the public AmityMessage, copying fields one to one and
 * resolving the author and mentionees. Mentioned users are read synchronously from UserDatabase
 * while mapping, so map does database work on its caller's thread.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.repository.user.helper.UserRepositoryHelper

class EkoMessageMapper {

    private fun mapper(entity: EkoMessageEntity) : AmityMessage{
        return AmityMessage(
            messageId = entity.messageId,
            channelId = entity.channelId,
            userId = entity.userId,
            parentId = entity.parentId,
            channelSegment = entity.channelSegment,
            childrenNumber = entity.childrenNumber,
            editedAt = entity.editedAt,
            isDeleted = entity.isDeleted,
            readByCount = entity.readByCount,
            flagCount = entity.flagCount,
            tags = entity.tags,
            myReactions = entity.myReactions,
            reactions = entity.reactions,
            reactionCount = entity.reactionCount,
            user = mapEkoUser(entity.user),
            dataType = entity.dataType,
            data = entity.rawData,
            sync = entity.syncState,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt,
            metadata = entity.metadata,
            mentionees = mapMentionees(entity.mentionees)
        )
    }

    /**
     * Unlike the comment mapper, a CHANNEL entry adds the single CHANNEL mentionee, and every
     * other type, not only USER, is read as a list of user ids. For example, [{CHANNEL}, {USER,
     * [a]}] yields CHANNEL then USER(a), and a null userIds list adds nothing.
     */
    private fun mapMentionees(dto : List<EkoMentioneesDto>) : List<AmityMentionee> {
        var mentionees : MutableList<AmityMentionee> = mutableListOf()
        dto.forEach {
            if (AmityMentionType.enumOf(it.type) == AmityMentionType.CHANNEL) {
                mentionees.add(AmityMentionee.CHANNEL)
            } else {
                it.userIds?.map { id -> mentionees.add(AmityMentionee.USER(id, getUser(id))) }
            }
        }

        return mentionees
    }

    /**
     * A user id with no stored row maps to a null user rather than being dropped from the
     * mentionees.
     */
    private fun getUser(userId: String) : AmityUser?{
        val user =  UserDatabase.get().userDao().getByIdNow(userId)
        if (user!=null){
            val userHelper = UserRepositoryHelper()
            return userHelper.attachDataAndMapToExternal(user)
        }
        return null
    }

    /**
     * A message without an embedded user entity gets a null user.
     */
    private fun mapEkoUser(entity: UserEntity?): AmityUser? {
        return entity?.let { EkoUserMapper().map(it) }
    }

    fun map(entity: EkoMessageEntity) = mapper(entity)
}
