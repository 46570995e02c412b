/*
 * Fetches one page of community categories from the server, getting the category service from the
 * shared HTTP client and passing the sort order and deletion filter through.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.CommunityCategoryQueryDto
import io.reactivex.rxjava3.core.Single

class CategoryRemoteDataStore {

    /**
     * Of the options, only the page limit and token reach the request.
     */
    fun queryCategories(sortBy: String?, isDeleted: Boolean?, options: QueryOptionsRequestParams): Single<CommunityCategoryQueryDto> =
        AmityHttpClient.get(CategoryApi::class).flatMap { it.queryCategories(sortBy, isDeleted, options.limit, options.token) }
}
