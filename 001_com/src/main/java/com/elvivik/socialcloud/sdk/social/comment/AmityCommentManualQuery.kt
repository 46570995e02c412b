package com.elvivik.socialcloud.sdk.social.comment

import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Holds no state: results are always one empty list, hasMore() is false and load() completes at
 * once.
 */
class AmityCommentManualQuery internal constructor() {
    fun getResult(): Flowable<List<AmityComment>> {
        return Flowable.just(listOf())
    }

    fun hasMore(): Boolean = false

    fun load(): Completable = Completable.complete()
}
