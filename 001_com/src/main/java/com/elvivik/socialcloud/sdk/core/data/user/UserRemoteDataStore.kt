package com.elvivik.socialcloud.sdk.core.data.user

import com.elvivik.socialcloud.sdk.dto.core.user.UserFlagByMeDto
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.api.socket.request.FlagUserRequest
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

    /**
     * The users of [userIds] that exist.
     */
    fun getUsers(userIds: List<String>): Single<EkoUserListDto> {
        return AmityHttpClient.get(UserApi::class).flatMap { it.getUsersByIds(userIds) }
    }

    /**
     * One page of the users matching [keyword] (all users when null) in the fields of [searchBy],
     * in the order of [sortBy]: the first page by [limit], a later one by [token].
     */
    fun getUsers(
        keyword: String?,
        matchType: String?,
        sortBy: String,
        searchBy: List<String>?,
        limit: Int?,
        token: String?
    ): Single<EkoUserListDto> {
        return AmityHttpClient.get(UserApi::class)
            .flatMap { it.getUsers(keyword, matchType, sortBy, searchBy, limit, token) }
    }

    fun flagUser(userId: String, request: FlagUserRequest): Single<EkoUserListDto> {
        return AmityHttpClient.get(UserApi::class).flatMap { it.flagUser(userId, request) }
    }

    /**
     * Withdraws the current user's flags of [reportType] on the user, or all of them when null.
     */
    fun unflagUser(userId: String, reportType: String?): Single<EkoUserListDto> {
        return AmityHttpClient.get(UserApi::class).flatMap { it.unflagUser(userId, reportType) }
    }

    internal fun isFlaggedByMe(userId: String): Single<UserFlagByMeDto> {
        return AmityHttpClient.get(UserApi::class).flatMap { it.isFlaggedByMe(userId) }
    }
}
