/*
 * Fetches settings, moderation checks and link previews from the server through
 * NetworkSettingsApi. Each method first asks AmityHttpClient for an API instance as a Single and
 * then flatMaps into the matching endpoint. The call therefore waits on that lookup, and an error
 * from either step ends the returned stream. Results come back as raw DTOs; nothing here converts
 * or stores them.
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
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.ChatSettingsDto
import com.syvavia.ekosdk.internal.api.dto.SocialNetworkSettingsDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The class holds no state, and each subscription repeats both the client lookup and the request.
 */
internal class NetworkSettingsRemoteDataStore {
    fun getChatSettings(): Single<ChatSettingsDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap { it.getChatSettings() }
    }

    fun getSocialSettings(): Single<SocialNetworkSettingsDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap { it.getSocialSettings() }
    }

    fun getCoreUserSettings(): Single<UserSettingsDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap { it.getCoreUserSettings() }
    }

    fun getForYouFeedSettings(): Single<ForYouFeedSettingsDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap { it.getForYouFeedSettings() }
    }

    fun getProductCatalogueSetting(): Single<ProductCatalogueSettingDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap { it.getProductCatalogueSetting() }
    }

    fun getModuleSettings(): Single<ModuleSettingsDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap {
                it.getModuleSettings()
            }
    }

    fun getVideoStreamingSetting(): Single<VideoStreamingSettingDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap {
                it.getVideoStreamingSetting()
            }
    }

    fun validateUrls(urls: List<String>): Completable {
        // fromCallable builds the request lazily at subscription time, so the urls list is read
        // then rather than when validateUrls is called. An empty list is still sent as is.
        return Single.fromCallable { ValidateUrlsRequest(urls) }
            .flatMapCompletable { request ->
                AmityHttpClient.get(NetworkSettingsApi::class)
                    .flatMap { it.validateUrls(request) }
                    .ignoreElement()
            }
    }

    /**
     * Follows the same flow as validateUrls, but posts to the blocklist verify route instead.
     */
    fun validateTexts(texts: List<String>): Completable {
        return Single.fromCallable { ValidateTextsRequest(texts) }
            .flatMapCompletable { request ->
                AmityHttpClient.get(NetworkSettingsApi::class)
                    .flatMap { it.validateTexts(request) }
                    .ignoreElement()
            }
    }
    
    /**
     * The url is passed through unchanged, and encoding is left to Retrofit's query handling.
     */
    fun getLinkPreviewMetadata(url: String): Single<LinkPreviewDto> {
        return AmityHttpClient.get(NetworkSettingsApi::class)
            .flatMap { it.getLinkPreviewMetadata(url) }
    }
}
