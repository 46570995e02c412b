package com.syvavia.ekosdk.internal.api

import com.syvavia.ekosdk.internal.api.dto.ContentCheckListDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

/**
 * The network's content rules per feed type.
 */
interface ContentCheckApi {

    @GET("api/v3/network-settings/feed-settings")
    fun getContentCheck(): Single<ContentCheckListDto>
}
