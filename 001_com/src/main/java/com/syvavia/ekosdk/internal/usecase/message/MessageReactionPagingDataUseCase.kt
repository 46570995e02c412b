/*
 * Streams paged reactions on a single message as a Flowable of PagingData, with an optional
 * reaction name passed along as a filter.
 */
package com.syvavia.ekosdk.internal.usecase.message

import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType as ReactionReferenceType
import com.syvavia.core.utils.toV2

import io.reactivex.Flowable

class MessageReactionPagingDataUseCase {

  fun execute(messageId: String, reactionName: String?): Flowable<PagingData<AmityReaction>> {
    // A fresh ReactionRepository is built on each call, and toV2 adapts its stream into the
    // io.reactivex Flowable returned here.
    return ReactionRepository()
        .getReactionPagingData(ReactionReferenceType.MESSAGE, messageId, reactionName).toV2()
  }
}
