/*
 * Flags or unflags one post by passing its ID to a new flag or unflag use case on each call; the
 * Completable comes straight from that use case.
 */
package com.elvivik.socialcloud.sdk.api.social.post.flag

import com.elvivik.socialcloud.sdk.api.core.flag.AmityFlagger
import com.syvavia.ekosdk.internal.usecase.post.FlagPostUseCase
import com.syvavia.ekosdk.internal.usecase.post.UnFlagPostUseCase
import io.reactivex.rxjava3.core.Completable

@Deprecated("Use AmitySocialClient.newPostRepository() instead")
class AmityPostFlagger(private val postId: String) : AmityFlagger() {
    fun flag(): Completable = FlagPostUseCase().execute(postId)

    fun unflag(): Completable = UnFlagPostUseCase().execute(postId)
}
