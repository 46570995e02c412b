/*
 * Streams paged reactions on a single post as a Flowable of PagingData, with an optional reaction
 * name passed along as a filter.
 */
package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType as ReactionReferenceType
import com.syvavia.core.utils.toV2

import io.reactivex.Flowable

class PostReactionPagingDataUseCase {

  fun execute(postId: String, reactionName: String?): Flowable<PagingData<AmityReaction>> {
    // A fresh ReactionRepository is built on each call, and toV2 adapts its stream into the
    // io.reactivex Flowable returned here.
    return ReactionRepository()
        .getReactionPagingData(ReactionReferenceType.POST, postId, reactionName).toV2()
  }
}
