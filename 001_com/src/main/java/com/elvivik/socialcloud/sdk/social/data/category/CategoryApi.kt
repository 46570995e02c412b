/*
 * Declares the Retrofit GET for community categories as an RxJava 3 Single. Retrofit drops null
 * query arguments, so server defaults apply, and options[token] selects a later page.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.syvavia.ekosdk.internal.api.dto.CommunityCategoryQueryDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface CategoryApi {
    @GET("api/v3/community-categories")
    fun queryCategories(
        @Query("sortBy") sortBy: String?,
        @Query("isDeleted") isDeleted: Boolean?,
        @Query("options[limit]") limit: Int?,
        @Query("options[token]") token: String?,
    ): Single<CommunityCategoryQueryDto>
}
