package com.elvivik.socialcloud.sdk.core.data.user

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import io.reactivex.rxjava3.core.Single

class UserRemoteDataStore {

    fun getUser(userId: String): Single<EkoUserListDto> {
        return AmityHttpClient.get(UserApi::class).flatMap { it.getUser(userId) }
    }

    /**
     * Updates the current user with the fields that [request] holds.
     */
    fun updateUser(request: JsonObject): Single<EkoUserListDto> {
        return AmityHttpClient.get(UserApi::class).flatMap { it.updateUser(request) }
    }
}
