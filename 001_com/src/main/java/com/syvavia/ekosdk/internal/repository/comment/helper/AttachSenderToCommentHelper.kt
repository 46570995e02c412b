/*
 * Plugs comment entities into the EkoAttachObject contract by handing each one to a new
 * CommentRepositoryHelper's attach step and returning its result.
 */
package com.syvavia.ekosdk.internal.repository.comment.helper

import com.syvavia.core.utils.EkoAttachObject
import com.syvavia.ekosdk.internal.entity.CommentEntity

class AttachSenderToCommentHelper
    : EkoAttachObject<CommentEntity>() {

    override fun apply(input: CommentEntity): CommentEntity {
        val helper = CommentRepositoryHelper()
        return helper.attachDataToEkoComment(input)
    }
}
