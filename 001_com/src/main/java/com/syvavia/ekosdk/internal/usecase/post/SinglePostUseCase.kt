/*
 * Builds a post stream from a local observation and a server fetch, combined by Rx3Amity, and runs
 * each emitted post through the composer use case.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostComposerUseCase
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.util.Rx3Amity

import io.reactivex.rxjava3.core.Flowable

internal class SinglePostUseCase {
    fun execute(postId: String): Flowable<AmityPost> {
        val fetch = PostRepository().fetchPost(postId)
        val observe = PostRepository().observePost(postId)
        // Any posts emitted here come from observe, since a Completable carries no items.
        val flowable = Rx3Amity.safeMergeFlowableWithCompletable(observe, fetch)
                .map { post ->
                    PostComposerUseCase().execute(post)
                }

        return flowable
    }
}
