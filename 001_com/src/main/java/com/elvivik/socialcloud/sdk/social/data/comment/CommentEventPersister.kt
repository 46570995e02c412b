package com.elvivik.socialcloud.sdk.social.data.comment

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import io.reactivex.rxjava3.core.Completable

/**
 * Stores the comments of a real-time comment event, which carries them as a comment answer does,
 * with their authors and files: the newer copy of each comment is kept.
 */
internal class CommentEventPersister : QueryPersister<EkoCommentAndUserListDto>() {

    override fun persist(dto: EkoCommentAndUserListDto): Completable = CommentQueryPersister().persist(dto)
}
