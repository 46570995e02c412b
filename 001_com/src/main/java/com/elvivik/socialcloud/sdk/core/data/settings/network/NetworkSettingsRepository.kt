/*
 * Moves network settings either from the remote data store into local storage or straight into
 * public models. Each sync method fetches a DTO, builds one new entity and saves it as a
 * one-element list. User settings are read back only from local storage, so getCoreUserSettings
 * emits nothing until syncUserSettings has stored a row. Product catalogue, live viewer count, URL
 * and text checks and link previews go to the server on every call. Each method creates new data
 * store instances, so the class keeps no state between calls.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network

import com.elvivik.socialcloud.sdk.model.chat.settings.AmityMembershipAcceptanceType
import com.elvivik.socialcloud.sdk.model.core.link.AmityLinkPreviewMetadata
import com.elvivik.socialcloud.sdk.model.core.product.AmityProductCatalogueSetting
import com.elvivik.socialcloud.sdk.model.core.settings.AmityCoreUserSettings
import com.elvivik.socialcloud.sdk.model.core.settings.AmityLiveViewerCountConfig
import com.syvavia.ekosdk.internal.ChatSettingsEntity
import com.syvavia.ekosdk.internal.SocialSettingsEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * The network's settings. Chat, social and user settings are fetched and stored; the others are
 * read from the server on each call.
 */
internal class NetworkSettingsRepository {

    /**
     * Fetches the chat settings and stores them.
     */
    fun getChatSettings(): Completable {
        // Only enabled is copied from the DTO into a new ChatSettingsEntity.
        return NetworkSettingsRemoteDataStore().getChatSettings()
            .flatMapCompletable { dto ->
                val entity = ChatSettingsEntity().apply { enabled = dto.enabled }
                NetworkSettingsLocalDataStore().saveChatSettings(listOf(entity))
            }
    }

    /**
     * Fetches the social settings and stores them; a missing value keeps the entity's default.
     */
    fun syncSocialSettings(): Completable {
        return NetworkSettingsRemoteDataStore().getSocialSettings()
            .flatMapCompletable { dto ->
                val entity = SocialSettingsEntity().apply {
                    enabled = dto.enabled
                    // A missing story object or flag is stored as false, so all-user story
                    // creation is off unless the server turns it on.
                    allowAllUserToCreateStory = dto.story?.allowAllUserToCreateStory ?: false
                    // The raw membership acceptance string goes through
                    // AmityMembershipAcceptanceType, and the enum's value is what gets stored.
                    membershipAcceptance = AmityMembershipAcceptanceType.enumOf(dto.membershipAcceptance).value
                    // Unlike the story flag, which is forced to false when missing, this field is
                    // set only when the server sends it.
                    dto.isAllowEditCommentWhenReviewingEnabled?.let { isAllowEditCommentWhenReviewingEnabled = it }
                }
                NetworkSettingsLocalDataStore().saveSocialSettings(listOf(entity))
            }
    }

    /**
     * Stores the row that getCoreUserSettings observes.
     */
    fun syncUserSettings(): Completable {
        return NetworkSettingsRemoteDataStore().getCoreUserSettings()
            .flatMapCompletable { NetworkSettingsLocalDataStore().saveUserSettings(listOf(it.toEntity())) }
    }

    /**
     * Emits the stored user settings and again whenever they change; nothing until they are stored.
     */
    fun getCoreUserSettings(): Flowable<AmityCoreUserSettings> {
        return NetworkSettingsLocalDataStore().getUserSettings().map { it.toModel() }
    }

    fun getProductCatalogueSetting(): Single<AmityProductCatalogueSetting> {
        return NetworkSettingsRemoteDataStore().getProductCatalogueSetting().map { it.toModel() }
    }

    fun getLiveViewerCountConfig(): Single<AmityLiveViewerCountConfig> {
        // Defaulting and threshold clamping happen in
        // VideoStreamingSettingDto.toLiveViewerCountConfig.
        return NetworkSettingsRemoteDataStore().getVideoStreamingSetting().map { it.toLiveViewerCountConfig() }
    }

    fun validateUrls(urls: List<String>): Completable {
        return NetworkSettingsRemoteDataStore().validateUrls(urls)
    }

    fun validateTexts(texts: List<String>): Completable {
        return NetworkSettingsRemoteDataStore().validateTexts(texts)
    }

    fun getLinkPreviewMetadata(url: String): Single<AmityLinkPreviewMetadata> {
        // The requested url goes to the mapper along with the response.
        return NetworkSettingsRemoteDataStore().getLinkPreviewMetadata(url).map { it.toModel(url) }
    }
}
