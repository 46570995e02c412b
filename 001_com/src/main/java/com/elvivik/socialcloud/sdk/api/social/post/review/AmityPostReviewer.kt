/*
 * Approves or declines one post by passing its ID to a new approve or decline use case on each
 * call and returning that use case's Completable.
 */
package com.elvivik.socialcloud.sdk.api.social.post.review

import com.syvavia.ekosdk.internal.usecase.post.PostApproveUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostDeclineUseCase
import io.reactivex.rxjava3.core.Completable

@Deprecated("Use AmitySocialClient.newPostRepository().approvePost() or declinePost() instead")
class AmityPostReviewer(private val postId: String) {

    fun approve(): Completable = PostApproveUseCase().execute(postId)

    fun decline(): Completable = PostDeclineUseCase().execute(postId)
}
