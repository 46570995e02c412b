package com.elvivik.socialcloud.sdk.core.data.user

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class UserRepository {

    /**
     * The stored user, again after each change.
     */
    fun observe(userId: String): Flowable<AmityUser> {
        return UserLocalDataStore().observe(userId).map(EkoUserMapper()::map)
    }

    fun observeUser(userId: String): Flowable<AmityUser> = observe(userId).subscribeOn(Schedulers.io())

    fun getUser(userId: String): AmityUser? = UserLocalDataStore().getUser(userId)?.let(EkoUserMapper()::map)

    /**
     * Gets the user from the back end and stores it.
     */
    fun fetchUser(userId: String): Completable {
        return UserRemoteDataStore().getUser(userId)
            .flatMapCompletable { UserQueryPersister().persist(it) }
            .subscribeOn(Schedulers.io())
    }

    fun fetchAndSave(userId: String): Single<AmityUser> {
        return fetchUser(userId).andThen(Single.fromCallable { getUser(userId)!! })
    }

    /**
     * Updates the current user with the fields that [request] holds, stores and returns it.
     */
    fun updateUser(userId: String, request: JsonObject): Single<AmityUser> {
        return UserRemoteDataStore().updateUser(request)
            .flatMap { dto: EkoUserListDto ->
                UserQueryPersister().persist(dto).andThen(Single.fromCallable { getUser(userId)!! })
            }
            .subscribeOn(Schedulers.io())
    }
}
