/*
 * Wraps comment mapping as an androidx Function so it can go where a converter object is expected.
 * Each call builds a fresh helper.
 */
package com.syvavia.ekosdk.internal.repository.comment.helper

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.syvavia.ekosdk.internal.entity.CommentEntity

internal class MapToExternalModelHelper : Function<CommentEntity, AmityComment> {

    override fun apply(input: CommentEntity): AmityComment {
        return CommentRepositoryHelper().mapToExternalModel(input)
    }
}
