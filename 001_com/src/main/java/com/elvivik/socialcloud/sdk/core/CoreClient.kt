package com.elvivik.socialcloud.sdk.core

import com.syvavia.ekosdk.internal.api.EkoSocket
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.api.core.encryption.AmityDBEncryption
import com.elvivik.socialcloud.sdk.api.core.endpoint.AmityEndpoint
import com.elvivik.socialcloud.sdk.api.core.presence.AmityPresenceService
import com.elvivik.socialcloud.sdk.api.core.presence.AmityRoomPresenceRepository
import com.elvivik.socialcloud.sdk.api.core.presence.AmityUserPresenceRepository
import com.elvivik.socialcloud.sdk.api.core.session.AmityAccessTokenEstablisher
import com.elvivik.socialcloud.sdk.api.core.session.AmitySessionEstablisher
import com.elvivik.socialcloud.sdk.api.core.session.AmityVisitorEstablisher
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.core.data.notification.device.DevicePushContract
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.core.domain.session.ClearDatabaseUseCase
import com.elvivik.socialcloud.sdk.core.session.SessionError
import com.elvivik.socialcloud.sdk.core.session.SessionStateManager
import com.elvivik.socialcloud.sdk.core.session.component.DatabaseSessionComponent
import com.elvivik.socialcloud.sdk.core.session.component.TokenRenewalSessionComponent
import com.elvivik.socialcloud.sdk.core.session.component.TokenWatcherSessionComponent
import com.elvivik.socialcloud.sdk.core.session.component.UserSettingSessionComponent
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.AppEvent
import com.elvivik.socialcloud.sdk.core.session.model.SessionLifeCycle
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.infra.mqtt.AmityMqttClient
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessageAttachment
import com.syvavia.ekosdk.internal.EkoMessageEntity
import io.reactivex.rxjava3.core.CompletableEmitter
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileAccessType
import com.elvivik.socialcloud.sdk.model.core.network.AmityNetworkActivity
import com.elvivik.socialcloud.sdk.model.core.session.AccessTokenHandler
import com.elvivik.socialcloud.sdk.model.core.session.LoginMethod
import com.elvivik.socialcloud.sdk.model.core.session.SessionHandler
import com.elvivik.socialcloud.sdk.model.core.unread.UserUnread
import com.elvivik.socialcloud.sdk.push.EkoPushContractWrapper
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.http.NetworkActivityRecorder
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.AmityUploadUrl
import com.syvavia.ekosdk.internal.data.model.EkoApiKey
import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl
import com.syvavia.ekosdk.internal.data.model.EkoMqttUrl
import com.syvavia.ekosdk.internal.init.AmityCoreSDKInitializer
import com.syvavia.ekosdk.internal.init.EkoSdkInitProvider
import com.syvavia.ekosdk.internal.util.AppContext
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import com.google.common.base.Objects
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.CompletableSubject

object CoreClient {
    private val TAG = CoreClient::class.java.name

    internal var renewalManager: TokenRenewalSessionComponent? = null

    internal var sessionLifeCycleEventBus: SessionLifeCycleEventBus? = null
    internal var appEventBus: AppEventBus? = null
    internal var sessionStateEventBus: SessionStateEventBus? = null
    internal var sessionStateManager: SessionStateManager? = null

    private var followingSyncEngine: FollowingSyncEngine? = null
    private var mqttClient: AmityMqttClient? = null
    private var socketClient: EkoSocket? = null
    internal var blockingUserSyncEngine: BlockingUserSyncEngine? = null

    fun getFollowingSyncEngine(): FollowingSyncEngine? = followingSyncEngine

    /**
     * The server's clock less the device's, in milliseconds, measured when a session is registered.
     */
    @Volatile
    var millisTimeDiff: Long = 0L

    @Volatile
    private var logoutProcessState: LogoutProcessState = LogoutProcessState.IDLE

    /**
     * The endpoint given to the running setup; its socket address is kept in memory only.
     */
    @Volatile
    private var endpoint: AmityEndpoint? = null

    fun getCurrentSessionState(): SessionState =
        sessionStateEventBus?.currentEvent ?: SessionState.NotLoggedIn

    /**
     * Observes the session state; emits an error when [setup] has not been called yet.
     */
    fun observeSessionState(): Flowable<SessionState> {
        // The bus is null until setup has run setupSessionComponents.
        return sessionStateEventBus
            ?.observe()
            ?: Flowable.error(
                AmityException.create(
                    "This function requires setup() call. Please ensure setup() is called in Application.onCreate()",
                    null,
                    AmityError.UNSUPPORTED
                )
            )
    }

    fun setup(
        apiKey: String,
        endpoint: AmityEndpoint = AmityEndpoint.SG,
        dbEncryption: AmityDBEncryption = AmityDBEncryption.NONE
    ): Completable {
        if (!EkoSdkInitProvider.isInitialized()) {
            // The returned Completable never completes or errors, so a caller waiting on it stays
            // blocked. No database, session component or channel reader is set up on this path.
            return Completable.never() // just ignore the call
        }

        EkoPreconditions.checkValidId(apiKey, "apiKey")
        EkoDatabase.init(AppContext.get(), dbEncryption)
        UserDatabase.init(AppContext.get(), dbEncryption)
        EkoPushContractWrapper.init(DevicePushContract())
        this.endpoint = endpoint
        // The components are made before the stored values are checked, so that a change of
        // values can log the old session out through them.
        setupSessionComponents()
        AmityChannelReader.init()

        // A CompletableSubject keeps its terminal state, so a caller who subscribes after the
        // database check has finished still gets the outcome.
        val result: CompletableSubject = CompletableSubject.create()
        val httpUrlDao = EkoDatabase.get().httpUrlDao()
        val uploadUrlDao = EkoDatabase.get().uploadUrlDao()
        val mqttUrlDao = EkoDatabase.get().mqttUrlDao()
        val newHttpUrl = endpoint.httpEndpoint
        val newSocketUrl = endpoint.socketEndpoint
        val newMqttUrl = endpoint.mqttEndpoint

        val apiKeyDao = EkoDatabase.get().apiKeyDao()
        // The zip emits only when all three stored values exist. If any is missing, as on a first
        // run, it completes empty and the doOnComplete branch stores the new values without
        // logging out. The socket address is not stored, so it is not compared.
        Maybe.zip(
            apiKeyDao.currentApiKey.toRx3(),
            httpUrlDao.currentHttpUrl.toRx3(),
            mqttUrlDao.currentMqttUrl.toRx3()
        ) { apiKeyEntity, ekoHttpUrl, ekoMqttUrl ->
            val httpUrl = ekoHttpUrl.httpUrl
            val mqttUrl = ekoMqttUrl.mqttUrl
            Pair(apiKeyEntity, AmityEndpoint.CUSTOM(httpUrl, newSocketUrl, mqttUrl))
        }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { setup ->
                val oldApiKey = setup.first.apiKey
                val oldEndpoint = setup.second
                val oldHttpUrl = oldEndpoint.httpEndpoint
                val oldMqttUrl = oldEndpoint.mqttEndpoint

                // Any change in the API key or in one of the stored URLs logs the old session out
                // before the new values are written. Identical values keep the session.
                if (!Objects.equal(oldHttpUrl, newHttpUrl) || !Objects.equal(oldMqttUrl, newMqttUrl) || !Objects.equal(oldApiKey, apiKey)) {
                    AmityLog.tag(TAG).e(
                        "Setup value changed. new http url: %s new socket url: %s new mqtt url: %s", newHttpUrl,
                        newSocketUrl, newMqttUrl
                    )
                    AmityLog.tag(TAG).e("deleting user database")
                    logoutForNewSetup()
                    httpUrlDao.insert(EkoHttpUrl.create(newHttpUrl))
                    uploadUrlDao.insert(AmityUploadUrl.create(newHttpUrl))
                    mqttUrlDao.insert(EkoMqttUrl.create(newMqttUrl))
                    apiKeyDao.insert(EkoApiKey.create(apiKey))
                }

                // This runs on both the success and empty paths, in each case after the stored
                // values have been checked or written.
                AmityCoreSDKInitializer.initApiService()
            }
            .doOnComplete {
                httpUrlDao.insert(EkoHttpUrl.create(newHttpUrl))
                uploadUrlDao.insert(AmityUploadUrl.create(newHttpUrl))
                mqttUrlDao.insert(EkoMqttUrl.create(newMqttUrl))
                apiKeyDao.insert(EkoApiKey.create(apiKey))
                AmityCoreSDKInitializer.initApiService()
            }
            .ignoreElement()
            .doOnComplete { sessionStateManager?.restoreSession() }
            .doOnError {
                // Errors are only logged here. subscribe(result) still forwards them to the
                // caller.
                AmityLog.tag("error").e(it)
            }.subscribe(result)

        // The components were made synchronously above, while the stored-value check runs on the
        // io scheduler. observeSessionState therefore works as soon as setup returns, even before
        // the returned Completable completes.
        // hide() stops callers from casting the result back to the subject and completing it
        // themselves.
        return result.hide()
    }

    private fun setupSessionComponents() {
        // Each bus is created only once, so a repeated setup reuses the same instances.
        if (sessionLifeCycleEventBus == null) {
            sessionLifeCycleEventBus = SessionLifeCycleEventBus()
        }

        if (appEventBus == null) {
            appEventBus = AppEventBus()
        }

        if (sessionStateEventBus == null) {
            sessionStateEventBus = SessionStateEventBus()
        }

        if (sessionStateManager == null) {
            sessionStateManager = SessionStateManager(
                appEventBus!!,
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )
        }

        // The renewal manager is rebuilt along with the unstored components below when it is
        // missing. Once it exists, a repeated setup skips this block entirely.
        if (renewalManager == null) {
            renewalManager =
                TokenRenewalSessionComponent(
                    appEventBus!!,
                    sessionLifeCycleEventBus!!,
                    sessionStateEventBus!!
                )

            AmityHttpClient(
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )

            mqttClient = AmityMqttClient(sessionLifeCycleEventBus!!, sessionStateEventBus!!)
            socketClient = EkoSocket(sessionLifeCycleEventBus!!, sessionStateEventBus!!)

            DatabaseSessionComponent(sessionLifeCycleEventBus!!, sessionStateEventBus!!)

            UserSettingSessionComponent(
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )

            TokenWatcherSessionComponent(
                appEventBus!!,
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )
        }

        if (followingSyncEngine == null) {
            followingSyncEngine = FollowingSyncEngine(sessionLifeCycleEventBus!!, sessionStateEventBus!!)
            blockingUserSyncEngine = BlockingUserSyncEngine(sessionLifeCycleEventBus!!, sessionStateEventBus!!)
        }
    }

    /**
     * The old values' session ends and the user database is wiped before the new values are used.
     */
    private fun logoutForNewSetup() {
        SessionRepository().clearData().onErrorComplete().blockingAwait()
        ClearDatabaseUseCase().execute().onErrorComplete().blockingAwait()
        sessionLifeCycleEventBus?.publish(SessionLifeCycle.Destroy)
        sessionStateEventBus?.publish(SessionState.NotLoggedIn)
    }

    internal fun getEndpoint(): AmityEndpoint? = endpoint

    fun login(userId: String, sessionHandler: SessionHandler?): AmitySessionEstablisher.Builder {
        checkCanLogin()
        renewalManager?.setSessionHandler(sessionHandler)
        return AmitySessionEstablisher.Builder(appEventBus!!, sessionLifeCycleEventBus!!, userId, false)
    }

    fun loginAsVisitor(sessionHandler: SessionHandler): AmityVisitorEstablisher.Builder {
        checkCanLogin()
        renewalManager?.setSessionHandler(sessionHandler)
        return AmityVisitorEstablisher.Builder(appEventBus!!, sessionLifeCycleEventBus!!)
    }

    fun loginWithAccessToken(accessToken: String): AmityAccessTokenEstablisher.Builder {
        checkCanLogin()
        return AmityAccessTokenEstablisher.Builder(appEventBus!!, sessionLifeCycleEventBus!!, accessToken)
    }

    /**
     * A login needs setup, and is refused while another one is being established.
     */
    private fun checkCanLogin() {
        if (appEventBus == null || sessionLifeCycleEventBus == null) {
            throw AmityException.create(
                "This function requires setup() call. Please ensure setup() is called in Application.onCreate()",
                null,
                AmityError.UNSUPPORTED
            )
        }
        val state = getCurrentSessionState()
        if (state == SessionState.Establishing) {
            throw SessionError.fromState(state)
        }
    }

    fun setAccessTokenHandler(handler: AccessTokenHandler?) {
        renewalManager?.setAccessTokenHandler(handler)
    }

    fun getLoginMethod(): LoginMethod? = SessionRepository().getLoginMethod()

    fun getAccessToken(): String? = SessionLocalDataStore().getCurrentAccount()?.accessToken

    /**
     * Closes the real-time connection; it opens again on the next session establishment.
     */
    fun disconnect(): Completable {
        socketClient?.disconnect()
        return mqttClient?.disconnect() ?: Completable.complete()
    }

    fun publishLogoutEvent() {
        appEventBus?.publish(AppEvent.ManualLogout)
            ?: throw SessionError.fromState(SessionState.NotLoggedIn)
    }

    fun setLogoutProcessState(state: LogoutProcessState) {
        logoutProcessState = state
    }

    // Upload access type, presence, unread count and network activity.

    @Volatile
    private var uploadedFileAccessType: AmityFileAccessType = AmityFileAccessType.PUBLIC

    /**
     * The access type that later uploads of this client ask for; kept in memory only.
     */
    fun setUploadedFileAccessType(type: AmityFileAccessType) {
        uploadedFileAccessType = type
    }

    fun getUploadedFileAccessType(): AmityFileAccessType = uploadedFileAccessType

    private val presenceService by lazy { AmityPresenceService() }

    fun presence(): AmityPresenceService = presenceService

    fun newUserPresenceRepository(): AmityUserPresenceRepository = AmityUserPresenceRepository()

    fun newRoomPresenceRepository(): AmityRoomPresenceRepository.Builder = AmityRoomPresenceRepository.Builder()

    @Volatile
    private var unreadCountEnabled = false

    /**
     * Switches on the marker-based unread pipeline: channel and message markers are fetched along
     * with channels and messages from now on.
     */
    fun enableUnreadCount() {
        unreadCountEnabled = true
    }

    fun isUnreadCountEnable(): Boolean = unreadCountEnabled

    /**
     * The current user's unread state over the joined channels that the marker-based pipeline
     * follows, again after each change to them or to the user's read and mention positions.
     */
    fun observeUserUnread(): Flowable<UserUnread> =
        ChannelRepository().getAllJoinedChannels()
            .map { all ->
                val channels = all.filter { MarkerSyncEngine.isMarkerSyncSupport(it.getChannelType().apiKey) }
                UserUnread(channels.sumOf { it.getUnreadCount() }, channels.any { it.hasMentioned() })
            }
            .distinctUntilChanged()

    fun observeNetworkActivities(): Flowable<AmityNetworkActivity> = NetworkActivityRecorder.observe()

    // Messages: sending, and the sender's own read position.

    internal fun createTextMessage(message: EkoMessageEntity, emitter: CompletableEmitter) =
        MessageSyncEngine.sendText(message, emitter)

    internal fun createAttachmentMessage(message: EkoMessageEntity, emitter: CompletableEmitter, attachment: AmityMessageAttachment) =
        MessageSyncEngine.sendAttachment(message, emitter, attachment)

    /**
     * Moves the current user's read position in the channel on this device forward to [segment].
     */
    internal fun markRead(channelId: String, subChannelId: String, segment: Int) =
        AmityChannelReader.markRead(channelId, segment)
}
