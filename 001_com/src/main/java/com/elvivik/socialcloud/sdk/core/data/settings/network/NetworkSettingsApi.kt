/*
 * Declares the Retrofit endpoints behind the settings data stores. Seven GET calls read
 * network-wide settings groups, two POST calls check lists of URLs and texts against the allowlist
 * and blocklist verify routes, and one GET fetches link preview metadata. Every method returns an
 * RxJava Single, so no request is sent until a caller subscribes.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network

import com.elvivik.socialcloud.sdk.core.data.settings.network.core.user.UserSettingsDto
import com.elvivik.socialcloud.sdk.core.data.settings.network.foryoufeed.ForYouFeedSettingsDto
import com.elvivik.socialcloud.sdk.core.data.settings.network.moderation.ValidateTextsRequest
import com.elvivik.socialcloud.sdk.core.data.settings.network.moderation.ValidateUrlsRequest
import com.elvivik.socialcloud.sdk.core.data.settings.network.module.ModuleSettingsDto
import com.elvivik.socialcloud.sdk.core.data.settings.network.product.ProductCatalogueSettingDto
import com.elvivik.socialcloud.sdk.core.data.settings.network.videostreaming.VideoStreamingSettingDto
import com.elvivik.socialcloud.sdk.dto.core.link.LinkPreviewDto
import com.syvavia.ekosdk.internal.api.dto.ChatSettingsDto
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.dto.SocialNetworkSettingsDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface NetworkSettingsApi {
     /**
      * The paths have no leading slash, so Retrofit resolves them relative to the base URL and
      * keeps any path segment that base URL includes.
      */
     @GET("api/v3/network-settings/chat")
     fun getChatSettings(): Single<ChatSettingsDto>
     
     @GET("api/v3/network-settings/social")
     fun getSocialSettings(): Single<SocialNetworkSettingsDto>

     @GET("api/v3/network-settings/users")
     fun getCoreUserSettings(): Single<UserSettingsDto>

     @GET("api/v3/network-settings/for-you-feed")
     fun getForYouFeedSettings(): Single<ForYouFeedSettingsDto>

     @GET("api/v3/network-settings/product")
     fun getProductCatalogueSetting(): Single<ProductCatalogueSettingDto>

     @GET("api/v3/network-settings/modules")
     fun getModuleSettings(): Single<ModuleSettingsDto>

     @GET("api/v3/network-settings/video-streaming")
     fun getVideoStreamingSetting(): Single<VideoStreamingSettingDto>

     /**
      * The request body is serialized by the converter the Retrofit instance is built with. The
      * response is typed as EkoDeletionDto, but the remote store discards it.
      */
     @POST("api/v3/allowlists/verify")
     fun validateUrls(@Body request: ValidateUrlsRequest): Single<EkoDeletionDto>

     @POST("api/v3/blocklists/verify")
     fun validateTexts(@Body request: ValidateTextsRequest): Single<EkoDeletionDto>

     /**
      * Retrofit URL-encodes the url argument and appends it as the url query parameter.
      */
     @GET("api/v1/link-preview")
     fun getLinkPreviewMetadata(@Query("url") url: String): Single<LinkPreviewDto>
}
