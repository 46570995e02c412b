/*
 * Lets a caller approve or decline one post under review, each action returning an RxJava 2
 * Completable.
 */
package com.syvavia.ekosdk.feed.review

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.post.PostApproveUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostDeclineUseCase
import io.reactivex.Completable

/**
 * Only code in this module can create a reviewer, which is bound to one post id for both actions.
 */
class AmityPostReviewer internal constructor(private val postId: String) {
    fun approve(): Completable {
        return PostApproveUseCase().execute(postId).toV2()
    }

    fun decline(): Completable {
        return PostDeclineUseCase().execute(postId).toV2()
    }
}
