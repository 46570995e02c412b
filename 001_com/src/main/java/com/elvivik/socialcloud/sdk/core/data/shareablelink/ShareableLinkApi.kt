/*
 * Retrofit call, with no parameters, that reads the network's shareable link configuration.
 */
package com.elvivik.socialcloud.sdk.core.data.shareablelink

import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

internal interface ShareableLinkApi {

    @GET("api/v3/network-settings/shareable-link")
    fun getShareableLinkConfiguration(): Single<ShareableLinkConfigurationDto>
}
