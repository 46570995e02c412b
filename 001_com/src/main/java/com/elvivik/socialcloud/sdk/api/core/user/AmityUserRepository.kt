package com.elvivik.socialcloud.sdk.api.core.user

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.internal.usecase.user.GetSingleUserUseCase
import io.reactivex.rxjava3.core.Flowable

class AmityUserRepository internal constructor() {

    /**
     * The user as a live object: the stored copy at once, then again after it is fetched and each
     * time it changes.
     */
    fun getUser(userId: String): Flowable<AmityUser> = GetSingleUserUseCase().execute(userId)
}
