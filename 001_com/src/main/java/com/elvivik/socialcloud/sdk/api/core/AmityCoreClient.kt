package com.elvivik.socialcloud.sdk.api.core

import com.syvavia.ekosdk.internal.api.EkoSocket
import com.elvivik.socialcloud.sdk.api.core.ads.AmityAdRepository
import com.elvivik.socialcloud.sdk.api.core.curatedcontent.AmityCuratedContentRepository
import com.elvivik.socialcloud.sdk.api.core.encryption.AmityDBEncryption
import com.elvivik.socialcloud.sdk.api.core.endpoint.AmityEndpoint
import com.elvivik.socialcloud.sdk.api.core.events.AmityTopicSubscription
import com.elvivik.socialcloud.sdk.api.core.file.AmityFileRepository
import com.elvivik.socialcloud.sdk.api.core.invitation.AmityInvitationRepository
import com.elvivik.socialcloud.sdk.api.core.notification.AmityNotification
import com.elvivik.socialcloud.sdk.api.core.notificationtray.AmityNotificationTray
import com.elvivik.socialcloud.sdk.api.core.permission.AmityPermissionValidator
import com.elvivik.socialcloud.sdk.api.core.presence.AmityPresenceService
import com.elvivik.socialcloud.sdk.api.core.presence.AmityRoomPresenceRepository
import com.elvivik.socialcloud.sdk.api.core.presence.AmityUserPresenceRepository
import com.elvivik.socialcloud.sdk.api.core.product.AmityProductRepository
import com.elvivik.socialcloud.sdk.api.core.reaction.AmityLiveReactionRepository
import com.elvivik.socialcloud.sdk.api.core.reaction.AmityReactionRepository
import com.elvivik.socialcloud.sdk.api.core.session.AmityAccessTokenEstablisher
import com.elvivik.socialcloud.sdk.api.core.session.AmitySessionEstablisher
import com.elvivik.socialcloud.sdk.api.core.session.AmityVisitorEstablisher
import com.elvivik.socialcloud.sdk.api.core.user.AmityUserRepository
import com.elvivik.socialcloud.sdk.api.core.user.update.AmityUserUpdate
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.domain.link.GetLinkPreviewMetadataUseCase
import com.elvivik.socialcloud.sdk.core.domain.networksettings.GetForYouFeedSettingUseCase
import com.elvivik.socialcloud.sdk.core.domain.networksettings.GetLiveViewerCountConfigUseCase
import com.elvivik.socialcloud.sdk.core.domain.networksettings.GetModuleSettingsUseCase
import com.elvivik.socialcloud.sdk.core.domain.networksettings.GetProductCatalogueSettingUseCase
import com.elvivik.socialcloud.sdk.core.domain.networksettings.GetUserSettingsUseCase
import com.elvivik.socialcloud.sdk.core.domain.networksettings.ValidateTextsUseCase
import com.elvivik.socialcloud.sdk.core.domain.networksettings.ValidateUrlsUseCase
import com.elvivik.socialcloud.sdk.core.domain.notification.RegisterDeviceForNotificationUseCase
import com.elvivik.socialcloud.sdk.core.domain.notification.UnregisterAllUsersForNotificationUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserTypeGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.LogoutUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.SecureLogoutUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.VisitorDeviceIdGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.shareablelink.GetShareableLinkUseCase
import com.elvivik.socialcloud.sdk.core.session.eventbus.VisitorUsageLimitEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.infra.mqtt.MqttAutoSubscriptionRegistry
import com.elvivik.socialcloud.sdk.model.core.content.AmityContentCheck
import com.elvivik.socialcloud.sdk.model.core.events.AmityAutoSubscription
import com.elvivik.socialcloud.sdk.model.core.events.AmityAutoSubscriptionState
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileAccessType
import com.elvivik.socialcloud.sdk.model.core.link.AmityLinkPreviewMetadata
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleSettings
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkActivity
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission
import com.elvivik.socialcloud.sdk.model.core.product.AmityProductCatalogueSetting
import com.elvivik.socialcloud.sdk.model.core.session.AccessTokenHandler
import com.elvivik.socialcloud.sdk.model.core.session.AmityGlobalBanEvent
import com.elvivik.socialcloud.sdk.model.core.session.AmityVisitorUsageLimitEvent
import com.elvivik.socialcloud.sdk.model.core.session.LoginMethod
import com.elvivik.socialcloud.sdk.model.core.session.SessionHandler
import com.elvivik.socialcloud.sdk.model.core.settings.AmityCoreUserSettings
import com.elvivik.socialcloud.sdk.model.core.settings.AmityForYouFeedSetting
import com.elvivik.socialcloud.sdk.model.core.settings.AmityLiveViewerCountConfig
import com.elvivik.socialcloud.sdk.model.core.shareablelink.AmityShareableLinkConfiguration
import com.elvivik.socialcloud.sdk.model.core.unread.UserUnread
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.core.user.AmityUserType
import com.elvivik.socialcloud.sdk.streamapi.AmityClientConfiguration
import com.elvivik.socialcloud.sdk.video.data.stream.StreamFunction
import com.syvavia.ekosdk.internal.usecase.content.GetContentCheckUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * This is a stateless facade. Each method forwards to CoreClient or builds a new use case or
 * repository, so nothing is cached on this object between calls.
 */
object AmityCoreClient {

    /**
     * Get the current session state.
     *
     * This public API provide the current [SessionState] to developers see what is the current session state to communicate to AMITY, so the application carries the related information.
     * Returns a [SessionState] to identify the current session state.
     */
    fun getCurrentSessionState(): SessionState = CoreClient.getCurrentSessionState()

    /**
     * Setup client to use Amity Social Cloud APIs
     *
     * This API provides a public method for Amity Social Cloud user to establishes a client's connection to Amity.
     * @param [apiKey]: the API Key which can be obtained from Amity Console
     * @param [endpoint]: An enum menu to select the AMITY service region which can be obtained from Amity Console
     */
    fun setup(
        apiKey: String,
        endpoint: AmityEndpoint = AmityEndpoint.SG,
        dbEncryption: AmityDBEncryption = AmityDBEncryption.NONE
    ): Completable {
        // If no arguments are given, the endpoint defaults to SG and database encryption to NONE.
        return CoreClient.setup(apiKey, endpoint, dbEncryption)
    }

    /**
     * Register Push Notification
     * This API provide public method for registering push notification to receive a push for a new message
     * The push is only registered when the current user is a signed-in user; otherwise this completes without doing anything.
     */
    fun registerPushNotification(): Completable {
        // The user-type check runs when this method is called, not when the returned Completable
        // is subscribed. A session whose type changes in between is not checked again.
        return if (getCurrentUserType() == AmityUserType.SIGNED_IN) {
            RegisterDeviceForNotificationUseCase().execute()
        } else {
            // Users who are not signed in get a Completable that finishes at once. Callers cannot
            // tell a skipped registration from a completed one.
            Completable.complete()
        }
    }

    /**
     * Unregister Push Notification
     * This API provide public method for revoking push notification to stop receiving a push notification
     * The push is only unregistered when the current user is a signed-in user; otherwise this completes without doing anything.
     */
    fun unregisterPushNotification(): Completable {
        // As with registration, the signed-in check happens at call time, not at subscription
        // time.
        return if (getCurrentUserType() == AmityUserType.SIGNED_IN) {
            UnregisterAllUsersForNotificationUseCase().execute()
        } else {
            // The no-op completion looks the same as a successful unregister to the caller.
            Completable.complete()
        }
    }

    /**
     * Disconnect the client.
     */
    fun disconnect(): Completable = CoreClient.disconnect()

    /**
     * Returns a builder session establisher, which can be used to create advanced instances of  [AmitySessionEstablisher].
     *
     * @param [userId] signed-in userId is used to set-up relevant data for establishing a session
     * @param [sessionHandler] handler used by the established session
     * @return the builder to establish a signed-in user session
     */
    fun login(userId: String, sessionHandler: SessionHandler?): AmitySessionEstablisher.Builder =
        CoreClient.login(userId, sessionHandler)

    /**
     * Login and establish a Visitor session.
     *
     * @param [sessionHandler] handler used by the established session
     * @return the builder to establish a Visitor session.
     */
    fun loginAsVisitor(sessionHandler: SessionHandler): AmityVisitorEstablisher.Builder =
        CoreClient.loginAsVisitor(sessionHandler)

    /**
     * Login via access token and establish a session for this access token.
     *
     * This public API provide a public method for registration to return a builder to establish a session via access token.
     *
     * @param [accessToken] access token for the user in string
     * @return the builder to establish a session
     */
    fun loginWithAccessToken(accessToken: String): AmityAccessTokenEstablisher.Builder =
        CoreClient.loginWithAccessToken(accessToken)

    /**
     * Sets the [AccessTokenHandler] used by the client.
     *
     * @param [handler] the handler to set, or null
     */
    fun setAccessTokenHandler(handler: AccessTokenHandler?) {
        // Null is accepted and passed on to CoreClient as is.
        CoreClient.setAccessTokenHandler(handler)
    }

    /**
     * Gets used login method.
     *
     * This public method returns used [LoginMethod], or null.
     *
     * @return a used method.
     */
    fun getLoginMethod(): LoginMethod? = CoreClient.getLoginMethod()

    /**
     * Logout signed-in user.
     *
     * This public method will logout signed-in user from the application.
     * @see Completable
     */
    fun logout(): Completable = LogoutUseCase().execute()

    /**
     * Securely logout signed-in user.
     *
     * This public method will logout signed-in user from the application.
     * @see Completable
     */
    fun secureLogout(): Completable = SecureLogoutUseCase().execute()

    /**
     * Get the current signed-in user's userId.
     *
     * This public method returns the userId of the current signed-in user.
     * Returns a String value of userId.
     */
    fun getUserId(): String = ActiveUserIdGetUseCase().execute()

    /**
     * Edit the current signed-in user.
     *
     * This public method returns an [AmityUserUpdate] builder that allows the user to apply `update`operation to the signed-in user.
     * @return A builder that allows the execution of `update` operation to the targeted user
     */
    fun editUser(): AmityUserUpdate.Builder {
        // The user id is read once, when the builder is created. If the session changes before the
        // update runs, the builder still targets the earlier id.
        return AmityUserUpdate.Builder(getUserId())
    }
    /**
     * Validate if the client has sufficient permission against the given permission.
     *
     * @param [permission]: enumerate the given permission. See [AmityPermission] for more information.
     * A [AmityPermissionValidator] object to prepare to validate if the current client has sufficient permission to perform the given operation
     * @see AmityPermissionValidator
     */
    fun hasPermission(permission: AmityPermission) = AmityPermissionValidator(permission)

    /**
     * Get the current signed-in user.
     *
     * @return A [Flowable] that allows the user to observe the profile of a signed-in user.
     * @see AmityUser
     */
    fun getCurrentUser(): Flowable<AmityUser> = newUserRepository().getUser(getUserId())

    /**
     * Create a repository to get and sync [AmityUser].
     *
     * This public method returns a [AmityUserRepository] object that allows the user to observe [AmityUser] object.
     *
     * @return An object that allow [AmityUser] object to be observable.
     * @see AmityUserRepository
     */
    fun newUserRepository() = AmityUserRepository()

    /**
     * Each call returns a new repository; no instance is reused.
     */
    fun newAdRepository() = AmityAdRepository()

    /**
     * Each call returns a new repository; no instance is reused.
     */
    fun newCuratedContentRepository() = AmityCuratedContentRepository()

    /**
     * Create a repository to create and resolve files.
     *
     * @return [AmityFileRepository] instance.
     * @see AmityFileRepository
     */
    fun newFileRepository() = AmityFileRepository()

    /**
     * Create a repository to add/remove reaction and retrieve all reacted user by reference.
     *
     * This public method returns an [AmityReactionRepository] object that allows the user to observe a reacted user to react/unreact to targets.
     * @see AmityReactionRepository
     * @return An object that allows user to interact with reaction which can be executed by the user.
     */
    fun newReactionRepository() = AmityReactionRepository()

    /**
     * Create a repository for live reactions.
     *
     * @see AmityLiveReactionRepository
     * @return An object that allows user to observe Amity Live Reaction which can be executed by the user.
     */
    fun newLiveReactionRepository() = AmityLiveReactionRepository()

    /**
     * Create a repository for invitations.
     *
     * @see AmityInvitationRepository
     * @return An object that allows user to check invitations.
     */
    fun newInvitationRepository() = AmityInvitationRepository()

    /**
     * Each call returns a new repository; no instance is reused.
     */
    fun newProductRepository() = AmityProductRepository()
    /**
     * Get AmityCoreSDK version.
     *
     * Returns the version of this core SDK.
     */
    fun getAmityCoreSdkVersion(): String {
        // The version is a fixed literal, so it changes only when this string is edited.
        return "7.29.0"
    }

    /**
     * Get AmityCoreClient Global Ban Event
     *
     * @return A flowable of the global ban events the socket tells of.
     */
    fun getGlobalBanEvents(): Flowable<AmityGlobalBanEvent> {
        return EkoSocket.globalBanEvents
    }

    /**
     * Get Visitor Usage Limit Events
     *
     * Observes visitor usage limit events.
     *
     * @return A flowable that allows the client to capture visitor usage limit events.
     */
    fun getVisitorUsageLimitEvents(): Flowable<AmityVisitorUsageLimitEvent> {
        // Visitor usage limit events come from VisitorUsageLimitEventBus, not from CoreClient.
        return VisitorUsageLimitEventBus.observe()
    }

    /**
     * Get Notification
     */
    fun notifications(): AmityNotification {
        // Each call returns a new AmityNotification.
        return AmityNotification()
    }

    /**
     * Get Notification Tray
     */
    fun notificationTray(): AmityNotificationTray {
        // Each call returns a new AmityNotificationTray.
        return AmityNotificationTray()
    }

    /**
     * Get Shareable Link Configuration
     *
     * @return A Single that emits the [AmityShareableLinkConfiguration].
     */
    fun getShareableLinkConfiguration(): Single<AmityShareableLinkConfiguration> {
        return GetShareableLinkUseCase().execute()
    }

    /**
     * Get Video Client Stream Configuration
     */
    fun getConfiguration(): AmityClientConfiguration {
        // Each call makes a new StreamFunction, so every returned configuration holds its own
        // handler.
        val clientStreamHandler = StreamFunction()
        return AmityClientConfiguration(clientStreamHandler)
    }

    /**
     * Get Amity Topic Subscription
     * Returns an [AmityTopicSubscription] object for the given topic.
     * This can be used to subscribe and unsubscribe to the topic.
     */
    fun subscription(topic: AmityTopic): AmityTopicSubscription {
        // Each call wraps the topic in a new subscription object. Nothing is subscribed until that
        // object is used.
        return AmityTopicSubscription(topic)
    }

    /**
     * Subscribe to an auto-managed MQTT subscription belonging to a feature.
     *
     * @param feature one of the cases nested inside [AmityAutoSubscription].
     * @return A Completable indicating whether registration succeeded.
     */
    fun subscribeAuto(feature: AmityAutoSubscription): Completable =
        MqttAutoSubscriptionRegistry.subscribe(feature)

    /**
     * Unsubscribe from an auto-managed MQTT subscription belonging to a feature.
     *
     * @param feature one of the cases nested inside [AmityAutoSubscription].
     * @return A Completable indicating whether deregistration succeeded.
     */
    fun unsubscribeAuto(feature: AmityAutoSubscription): Completable =
        MqttAutoSubscriptionRegistry.unsubscribe(feature)

    /**
     * Returns a snapshot of the current state of each auto-subscription feature.
     *
     * @return A List of AmityAutoSubscriptionState.
     */
    fun autoSubscriptions(): List<AmityAutoSubscriptionState> =
        MqttAutoSubscriptionRegistry.snapshot()

    /**
     * Get content check result
     *
     * @return A [AmityContentCheck] Object
     */
    fun getContentCheck(): Single<AmityContentCheck> {
        // This use case comes from the com.syvavia.ekosdk internal package, not from the sdk domain
        // packages the other settings calls use.
        return GetContentCheckUseCase().execute()
    }

    /**
     * Observe session state changes
     *
     * This public method returns a [Flowable] that emits any changes in [SessionState].
     * @return a flowable observable and emit each event
     */
    fun observeSessionState(): Flowable<SessionState> = CoreClient.observeSessionState()

    /**
     * Observe user unread state changes
     *
     * This public method returns an [Flowable] that emits any changes in [UserUnread].
     * Observe this so you know user unread state.
     * @return a flowable observable and emit each event
     */
    @Deprecated(
        message = "The marker-based unread pipeline is being retired. Please use " +
            "AmityChatClient.newChannelRepository().getTotalChannelUnread() instead. " +
            "Note that it computes the total from the channels in the local cache rather than syncing in realtime, " +
            "so query channels in the background first if you need an accurate total."
    )
    /**
     * This is deprecated but still forwards to CoreClient. Existing callers keep the marker-based
     * unread stream until they move to getTotalChannelUnread.
     */
    fun observeUserUnread(): Flowable<UserUnread> {
        return CoreClient.observeUserUnread()
    }

    fun presence(): AmityPresenceService {
        return CoreClient.presence()
    }

    /**
     * This returns the repository directly, with no builder step.
     */
    fun newUserPresenceRepository(): AmityUserPresenceRepository = CoreClient.newUserPresenceRepository()

    /**
     * Unlike the user presence repository, room presence is returned as a Builder, so the caller
     * finishes configuring it.
     */
    fun newRoomPresenceRepository(): AmityRoomPresenceRepository.Builder {
        return CoreClient.newRoomPresenceRepository()
    }

    /**
     * Enables the SDK unread count pipeline. This is being deprecated.
     *
     * Calling this switches the SDK to the marker-based unread pipeline, which is being retired -
     * remove the call and use `AmityChatClient.newChannelRepository().getTotalChannelUnread()` instead.
     * Note that it computes the total from the channels in the local cache rather than syncing in realtime,
     * so query channels in the background first if you need an accurate total.
     */
    @Deprecated(
        message = "Unread count no longer needs to be enabled. Calling this switches the SDK back " +
            "to the marker-based unread pipeline, which is being retired. Remove the call."
    )
    /**
     * This still forwards to CoreClient. Per the annotation, calling it switches back to the
     * marker-based pipeline, so the call has an effect despite the deprecation.
     */
    fun enableUnreadCount() {
        CoreClient.enableUnreadCount()
    }

    /**
     * Validate link
     *
     * This public method validates that the given urls are not restricted.
     * @param urls: a list of urls to validate
     */
    fun validateUrls(urls: List<String>): Completable {
        // The whole list goes to the use case in one call, and the result is a single Completable
        // for all urls.
        return ValidateUrlsUseCase().execute(urls)
    }

    /**
     * Validate texts
     *
     * This public method validates that the given texts are not restricted.
     * @param texts: a list of texts to validate
     */
    fun validateTexts(texts: List<String>): Completable {
        // The whole list goes to the use case in one call, and the result is a single Completable
        // for all texts.
        return ValidateTextsUseCase().execute(texts)
    }

    /**
     * Set uploaded file's access type
     */
    fun setUploadedFileAccessType(type: AmityFileAccessType) {
        // The access type is stored through CoreClient, and getUploadedFileAccessType reads it
        // from there too.
        CoreClient.setUploadedFileAccessType(type)
    }

    /**
     * Get uploaded file's set access type
     */
    fun getUploadedFileAccessType(): AmityFileAccessType {
        return CoreClient.getUploadedFileAccessType()
    }

    /**
     * Get Access Token
     */
    fun getAccessToken(): String? {
        // This may return null, so callers must handle the case where no token is available.
        return CoreClient.getAccessToken()
    }

    /**
     * Observe network activities
     *
     * @return a flowable observable and emit each event
     */
    fun observeNetworkActivities(): Flowable<AmityNetworkActivity> {
        return CoreClient.observeNetworkActivities()
    }

    /**
     * Query Core User Settings
     * @return a flowable observable and emit settings.
     */
    fun getCoreUserSettings(): Flowable<AmityCoreUserSettings> {
        // Core user settings are observed as a Flowable, while the For You feed setting below is a
        // one-shot Single.
        return GetUserSettingsUseCase().execute()
    }

    /**
     * Get For You Feed Setting For This Client
     * @return a Single observable and emits the for You feed settings
     */
    fun getForYouFeedSetting(): Single<AmityForYouFeedSetting> {
        return GetForYouFeedSettingUseCase().execute()
    }

    /**
     * Get Visitor Device Id
     * @return a String of visitor device Id
     */
    fun getVisitorDeviceId(): String {
        // The visitor device id comes from its own use case, separate from the user id returned by
        // getUserId.
        return VisitorDeviceIdGetUseCase().execute()
    }

    /**
     * Get Current User Type
     * @return a Constant of AmityUserType
     */

    fun getCurrentUserType(): AmityUserType {
        // The push register and unregister methods above are gated on this value.
        return ActiveUserTypeGetUseCase().execute()
    }

    /**
     * Get Link Preview by Given Url
     * @return a Single observable and emits the Link Preview Metadata
     */
    fun getLinkPreviewMetadata(url: String): Single<AmityLinkPreviewMetadata> {
        // The url is passed unchanged, and a new use case is made for each lookup.
        return GetLinkPreviewMetadataUseCase().execute(url)
    }

    /**
     * Get Module Settings for the Network
     *
     * @return A flowable that emits an [AmityModuleSettings] object.
     */
    fun getModuleSettings(): Flowable<AmityModuleSettings> {
        // Module settings are observed as a Flowable and can emit more than once.
        return GetModuleSettingsUseCase().execute()
    }

    /**
     * The product catalogue setting is fetched once as a Single.
     */
    fun getProductCatalogueSetting(): Single<AmityProductCatalogueSetting> {
        return GetProductCatalogueSettingUseCase().execute()
    }

    /**
     * Fetch the live viewer count config.
     *
     * @return A [AmityLiveViewerCountConfig] Object
     */
    fun getLiveViewerCountConfig(): Single<AmityLiveViewerCountConfig> {
        return GetLiveViewerCountConfigUseCase().execute()
    }
}
