package com.elvivik.socialcloud.sdk.core.data.user

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSearchMatchType
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagByMeMapper
import com.elvivik.socialcloud.sdk.core.data.user.paging.UserMediator
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserFlagByMe
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.api.socket.request.FlagUserRequest
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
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

    fun fetchAndSave(userId: String): Completable = fetchUser(userId)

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

    /**
     * The stored users of [userIds] in that order (the missing ones left out), again after they are
     * fetched and each time one changes.
     */
    fun getUsers(userIds: List<String>): Flowable<List<AmityUser>> {
        val fetch = UserRemoteDataStore().getUsers(userIds)
            .flatMapCompletable { UserQueryPersister().persist(it) }
        val observe = UserLocalDataStore().observeUsers(userIds).map { users ->
            val byId = users.associateBy { it.userId }
            userIds.mapNotNull { byId[it] }.map(EkoUserMapper()::map)
        }
        return observe.mergeWith(fetch).subscribeOn(Schedulers.io())
    }

    /**
     * The users matching [keyword] (all users when null or empty) in the fields of [searchBy], in
     * the order of [sortBy], page by page.
     */
    fun getUserPagingData(
        keyword: String?,
        matchType: AmityUserSearchMatchType?,
        sortBy: AmityUserSortOption,
        searchBy: List<AmitySearchUserBy>? = null
    ): Flowable<PagingData<AmityUser>> {
        val keywordOrNull = keyword?.takeIf { it.isNotEmpty() }
        return DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(pageSize = DEFAULT_PAGE_SIZE, enablePlaceholders = false),
            mediator = UserMediator(keywordOrNull, matchType?.apiKey, sortBy, searchBy),
            localSource = {
                UserLocalDataStore().getUserPagingSource(keywordOrNull, matchType?.apiKey, sortBy, searchBy)
            },
            mapper = object : ModelMapper<UserEntity, AmityUser>() {
                override fun map(entity: UserEntity): AmityUser = EkoUserMapper().map(entity)
            }
        ).create().toRx3()
    }

    /**
     * Flags the user for the current user (with [request]'s report type, reason and comment, if
     * any) and stores its new flag count.
     */
    fun flagUser(userId: String, request: FlagUserRequest?): Completable {
        return UserRemoteDataStore().flagUser(userId, request ?: FlagUserRequest())
            .flatMapCompletable { UserQueryPersister().persist(it) }
            .subscribeOn(Schedulers.io())
    }

    fun unflagUser(userId: String, reportType: String?): Completable {
        return UserRemoteDataStore().unflagUser(userId, reportType)
            .flatMapCompletable { UserQueryPersister().persist(it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Whether, and how, the current user has flagged the user, as the back end says.
     */
    fun getUserFlag(userId: String): Flowable<AmityUserFlagByMe> {
        return UserRemoteDataStore().isFlaggedByMe(userId)
            .map { UserFlagByMeMapper().map(it) }
            .toFlowable()
            .subscribeOn(Schedulers.io())
    }

    companion object {
        private const val DEFAULT_PAGE_SIZE = 20
    }
}
