package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable

/** Publishes a post waiting for review. */
class PostApproveUseCase {
    fun execute(postId: String): Completable =
        Completable.defer { PostRepository().reviewPost(EkoPreconditions.checkValidId(postId, "postId"), approve = true) }
}

/** Declines a post waiting for review. */
class PostDeclineUseCase {
    fun execute(postId: String): Completable =
        Completable.defer { PostRepository().reviewPost(EkoPreconditions.checkValidId(postId, "postId"), approve = false) }
}

/** Reports a post. */
class FlagPostUseCase {
    fun execute(postId: String): Completable =
        Completable.defer { PostRepository().flagPost(EkoPreconditions.checkValidId(postId, "postId")) }
}

/** Withdraws the current user's report of a post. */
class UnFlagPostUseCase {
    fun execute(postId: String): Completable =
        Completable.defer { PostRepository().unflagPost(EkoPreconditions.checkValidId(postId, "postId")) }
}
