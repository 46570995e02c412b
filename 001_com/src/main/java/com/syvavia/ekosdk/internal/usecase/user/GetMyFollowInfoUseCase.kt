/*
 * Returns the follow repository's own follow info stream unchanged, with no composing step or
 * separate fetch.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.follow.FollowRepository
import com.elvivik.socialcloud.sdk.model.core.follow.AmityMyFollowInfo

import io.reactivex.rxjava3.core.Flowable

internal class GetMyFollowInfoUseCase {
    fun execute(): Flowable<AmityMyFollowInfo> {
        return FollowRepository().getMyFollowInfo()
    }
}
