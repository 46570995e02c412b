/*
 * Converts comment rows into public AmityComment objects, along with their latest replies, author
 * and mentioned users. map handles one entity and mapList handles a list, and both go through the
 * private mapper. That mapper calls mapList again for latestReplies, so nested replies are
 * converted recursively. Mentioned users are read from UserDatabase on the calling thread while
 * mapping.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.syvavia.core.utils.requiredNonNull
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.repository.user.helper.UserRepositoryHelper
import com.google.common.base.Function
import com.google.common.collect.FluentIterable

class EkoCommentMapper {

    private fun mapper(entity: CommentEntity) : AmityComment {
        return AmityComment(
            commentId = entity.commentId,
            referenceType = requiredNonNull(entity.referenceType),
            referenceId = requiredNonNull(entity.referenceId),
            userId = requiredNonNull(entity.userId),
            parentId = entity.parentId,
            rootId = entity.rootId,
            dataType = requiredNonNull(entity.dataType),
            data = entity.rawData,
            metadata = requiredNonNull(entity.metadata),
            childrenNumber = requiredNonNull(entity.childrenNumber),
            latestReplies = mapList(entity.latestReplies),
            flagCount = requiredNonNull(entity.flagCount),
            myReactions = entity.myReactions,
            reactionCount = requiredNonNull(entity.reactionCount),
            reactions = entity.reactions ?: AmityReactionMap(),
            isDeleted = requiredNonNull(entity.isDeleted),
            editedAt = entity.editedAt,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt,
            syncState = entity.syncState ?: AmityComment.State.SYNCED.stateName,
            user = mapEkoUser(entity.user),
            mentionees = mapMentionees(entity.mentionees),
            path = entity.path
        )
    }

    /**
     * Keeps only entries of USER type; entries of any other type, or with null userIds, add
     * nothing. For example, [{USER, [a, b]}, {CHANNEL}] yields two USER mentionees, a then b.
     */
    private fun mapMentionees(dto : List<EkoMentioneesDto>) : List<AmityMentionee> {
        var mentionees : MutableList<AmityMentionee> = mutableListOf()
         dto.forEach { data ->
             if (AmityMentionType.enumOf(data.type) == AmityMentionType.USER) {
                 data.userIds?.map {  mentionees.add(AmityMentionee.USER(it , getUser(it)))}
             }
         }
        return mentionees
    }

    /**
     * Returns null when the id has no stored row, so a mentionee can carry a null user. Otherwise
     * a new UserRepositoryHelper attaches related data and maps the row.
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
     * A comment without an embedded user entity gets a null user.
     */
    private fun mapEkoUser(entity: UserEntity?): AmityUser? {
        return entity?.let { EkoUserMapper().map(it) }
    }

    /**
     * Keeps the input order, and an empty list gives an empty list.
     */
    fun mapList(items : List<CommentEntity>): List<AmityComment> {
        return FluentIterable.from(items)
            .transform(Function { entity ->
                entity?.let {
                    mapper(entity)
                }
            }).toList()
    }

    fun map(entity: CommentEntity) = mapper(entity)
}
