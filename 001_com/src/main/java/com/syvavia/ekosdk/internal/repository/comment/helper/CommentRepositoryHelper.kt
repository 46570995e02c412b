/*
 * Fills a stored comment with data read synchronously from the local user database and converts it
 * to the public comment model. attachDataToEkoComment sets the sender, the latest replies and the
 * caller's reactions in place, then returns the same entity it was given. Replies are fed back
 * through that same routine. All these reads block, so callers must run on a worker thread.
 */
package com.syvavia.ekosdk.internal.repository.comment.helper

import androidx.annotation.WorkerThread
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.mapper.EkoCommentMapper
import com.syvavia.ekosdk.internal.repository.user.helper.UserRepositoryHelper

internal class CommentRepositoryHelper {

    /**
     * Attach sender, latest replies and my reactions to the comment
     */
    @WorkerThread
    fun attachDataToEkoComment(comment: CommentEntity): CommentEntity {
        setSenderUser(comment)
        setCommentChildren(comment)
        setMyReactions(comment)
        return comment
    }

    /**
     * Attach sender user
     */
    private fun setSenderUser(obj: CommentEntity) {
        // Throws if the comment has no user id; if no user row is found, the user field keeps its
        // old value.
        val sender = UserDatabase.get().userDao().getByIdNow(obj.userId!!)
        sender?.let {
            UserRepositoryHelper().attachDataAndMapToExternal(sender)
            obj.user = sender
        }
    }

    /**
     * Attach latest replies
     */
    private fun setCommentChildren(obj: CommentEntity) {
        UserDatabase.get().commentDao()
            .getLatestReplies(
                obj.commentId,
                obj.referenceType,
                obj.referenceId,
                AmityCommentSortOption.LAST_CREATED
            )?.let { ekoCommentEntities ->
                obj.latestReplies = ekoCommentEntities.map {
                    // Recursion: each reply gets its own sender, replies and reactions, so the
                    // walk goes as deep as the stored reply chain.
                    attachDataToEkoComment(it)
                }
            }
    }

    /**
     * Attach my Reaction
     */
    private fun setMyReactions(obj: CommentEntity) {
        val myReactions =
            UserDatabase.get().reactionDao().getAllMyReactionsByReferenceTypeAndReferenceIdNow(
                ReactionReferenceType.COMMENT.value, obj.commentId
            )
        // Only reaction names are kept. The list is replaced on every call and is empty when
        // nothing is stored.
        obj.myReactions = myReactions.map { reaction ->
            reaction.reactionName
        }
    }

    @WorkerThread
    fun mapToExternalModel(input: CommentEntity): AmityComment {
        return EkoCommentMapper().map(input)
    }
}
