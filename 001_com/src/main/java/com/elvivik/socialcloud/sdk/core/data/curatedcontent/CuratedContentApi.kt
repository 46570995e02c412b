/*
 * Retrofit definition of the curated-content pool request, returning the parsed pool as a Single.
 */
package com.elvivik.socialcloud.sdk.core.data.curatedcontent

import com.elvivik.socialcloud.sdk.dto.core.curatedcontent.CuratedContentPoolDto

import io.reactivex.rxjava3.core.Single

import retrofit2.http.GET
import retrofit2.http.Query

internal interface CuratedContentApi {
    /**
     * A null limit makes Retrofit leave the limit query parameter out of the request.
     */
    @GET("api/v5/curated-content/pool")
    fun getPool(
        @Query("topicId") topicId: String,
        @Query("limit") limit: Int?
    ): Single<CuratedContentPoolDto>
}
