/*
 * Drives remote paging for one category query. It asks CategoryRemoteDataStore for the first page,
 * or for a page by token, and bridges the result to RxJava 2. Each response is persisted through
 * CategoryQueryPersister, and the page's tokens and category ids are recorded under a key built
 * from the sort option and the deleted flag.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.syvavia.ekosdk.internal.api.dto.CommunityCategoryQueryDto
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Fetches the pages of a category query; [CategoryPagingDao] reads them back by the same key.
 */
internal class CategoryMediator(
    private val sortOption: AmityCommunityCategorySortOption,
    private val isDeleted: Boolean?,
) : QueryStreamMediator<CommunityCategoryEntity, CommunityCategoryQueryDto>(NONCE, keyOf(sortOption, isDeleted)) {

    companion object {
        /**
         * CategoryPagingDao uses this value too, so changing it on one side only would stop the
         * DAO finding the pages this mediator stores.
         */
        const val NONCE = 151

        fun keyOf(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?) = object : QueryStreamKeyCreator {
            // isDeleted.toString() turns null into "null", so true, false and null each get a
            // distinct key. For example, a null flag is stored as isDeleted = "null" next to the
            // sort option's apiKey.
            override fun toMap(): Map<String, Any> = mapOf("sortBy" to sortOption.apiKey, "isDeleted" to isDeleted.toString())
        }
    }

    /**
     * The first page sends only the page size; later pages send only the token.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<CommunityCategoryQueryDto> = request(QueryOptionsRequestParams(limit = pageSize))

    override fun getFetchByTokenRequest(token: String): Single<CommunityCategoryQueryDto> = request(QueryOptionsRequestParams(token = token))

    override fun persistResponse(dto: CommunityCategoryQueryDto): Completable = CategoryQueryPersister().persist(dto).toRx2()

    /**
     * Records the page's category ids in server order together with both tokens; a missing token
     * object gives null for next and previous.
     */
    override fun convertResponseToQueryToken(dto: CommunityCategoryQueryDto): QueryStreamQueryToken =
        QueryStreamQueryToken(queryStreamKeyCreator, dto.token?.next, dto.token?.previous, dto.results.map { it.categoryId })

    private fun request(options: QueryOptionsRequestParams) =
        CategoryRemoteDataStore().queryCategories(sortOption.apiKey, isDeleted, options).toRx2()
}
