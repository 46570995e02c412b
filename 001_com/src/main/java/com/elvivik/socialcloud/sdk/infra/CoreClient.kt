package com.elvivik.socialcloud.sdk.infra

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.AmityEndpoint
import com.elvivik.socialcloud.sdk.core.encryption.AmityDBEncryption
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.core.session.SessionStateManager
import com.elvivik.socialcloud.sdk.core.session.component.DatabaseSessionComponent
import com.elvivik.socialcloud.sdk.core.session.component.TokenRenewalSessionComponent
import com.elvivik.socialcloud.sdk.core.session.component.TokenWatcherSessionComponent
import com.elvivik.socialcloud.sdk.core.session.component.UserSettingSessionComponent
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.infra.mqtt.AmityMqttClient
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoApiKey
import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl
import com.syvavia.ekosdk.internal.data.model.EkoMqttUrl
import com.syvavia.ekosdk.internal.data.model.EkoSocketUrl
import com.syvavia.ekosdk.internal.init.AmityCoreSDKInitializer
import com.syvavia.ekosdk.internal.init.EkoSdkInitProvider
import com.syvavia.ekosdk.internal.util.AppContext
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import com.google.common.base.Objects
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.CompletableSubject

object CoreClient {
    private val TAG = CoreClient::class.java.name

    internal var mqttClient: AmityMqttClient? = null
    internal var socketClient: EkoSocket? = null
    internal var renewalManager: TokenRenewalSessionComponent? = null

    internal var sessionLifeCycleEventBus: SessionLifeCycleEventBus? = null
    internal var appEventBus: AppEventBus? = null
    internal var sessionStateEventBus: SessionStateEventBus? = null
    internal var sessionStateManager: SessionStateManager? = null

    /**
     * Observes the session state; emits an error when [setup] has not been called yet.
     */
    fun observeSessionState(): Flowable<SessionState> {
        // The bus is null until setup has run setupSessionComponents.
        return sessionStateEventBus
            ?.observe()
            ?.toV2()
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

        // A CompletableSubject keeps its terminal state, so a caller who subscribes after the
        // database check has finished still gets the outcome.
        val result: CompletableSubject = CompletableSubject.create()
        val httpUrlDao = EkoDatabase.get().httpUrlDao()
        val socketUrlDao = EkoDatabase.get().socketUrlDao()
        val mqttUrlDao = EkoDatabase.get().mqttUrlDao()
        val newHttpUrl = endpoint.httpEndpoint
        val newSocketUrl = endpoint.socketEndpoint
        val newMqttUrl = endpoint.mqttEndpoint

        val apiKeyDao = EkoDatabase.get().apiKeyDao()
        // The zip emits only when all four stored values exist. If any is missing, as on a first
        // run, it completes empty and the doOnComplete branch stores the new values without
        // logging out.
        Maybe.zip(
            apiKeyDao.currentApiKey,
            httpUrlDao.currentHttpUrl,
            socketUrlDao.currentSocketUrl,
            mqttUrlDao.currentMqttUrl
        ) { apiKeyEntity, ekoHttpUrl, ekoSocketUrl, ekoMqttUrl ->
            val httpUrl = ekoHttpUrl.httpUrl
            val socketUrl = ekoSocketUrl.socketUrl
            val mqttUrl = ekoMqttUrl.mqttUrl
            Pair(apiKeyEntity, AmityEndpoint.CUSTOM(httpUrl, socketUrl, mqttUrl))
        }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { setup ->
                val oldApiKey = setup.first.apiKey
                val oldEndpoint = setup.second
                val oldHttpUrl = oldEndpoint.httpEndpoint
                val oldSocketUrl = oldEndpoint.socketEndpoint
                val oldMqttUrl = oldEndpoint.mqttEndpoint

                // Any change in the API key or in one of the three URLs logs the old session out
                // before the new values are written. Identical values keep the session.
                if (!Objects.equal(oldHttpUrl, newHttpUrl) || !Objects.equal(oldSocketUrl, newSocketUrl) || !Objects.equal(oldMqttUrl, newMqttUrl) || !Objects.equal(oldApiKey, apiKey)) {
                    AmityLog.tag(TAG).e(
                        "Setup value changed. new http url: %s new socket url: %s new mqtt url: %s", newHttpUrl,
                        newSocketUrl, newMqttUrl
                    )
                    AmityLog.tag(TAG).e("deleting user database")
                    AmityCoreClient.logout()
                    httpUrlDao.insert(EkoHttpUrl.create(newHttpUrl))
                    socketUrlDao.insert(EkoSocketUrl.create(newSocketUrl))
                    mqttUrlDao.insert(EkoMqttUrl.create(newMqttUrl))
                    apiKeyDao.insert(EkoApiKey.create(apiKey))
                }

                // This runs on both the success and empty paths, in each case after the stored
                // values have been checked or written.
                AmityCoreSDKInitializer.initApiService()
            }
            .doOnComplete {
                httpUrlDao.insert(EkoHttpUrl.create(newHttpUrl))
                socketUrlDao.insert(EkoSocketUrl.create(newSocketUrl))
                mqttUrlDao.insert(EkoMqttUrl.create(newMqttUrl))
                apiKeyDao.insert(EkoApiKey.create(apiKey))
                AmityCoreSDKInitializer.initApiService()
            }
            .flatMapCompletable {
                Completable.complete()
            }
            .doOnError {
                // Errors are only logged here. subscribe(result) still forwards them to the
                // caller.
                AmityLog.tag("error").e(it)
            }.subscribe(result)

        // This runs synchronously while the stored-value check runs on the io scheduler.
        // observeSessionState therefore works as soon as setup returns, even before the returned
        // Completable completes.
        setupSessionComponents()
        AmityChannelReader.init()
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

        // If any one of these three is missing, all three are rebuilt along with the unstored
        // components below. Once all three exist, a repeated setup skips this block entirely.
        if (mqttClient == null || socketClient == null || renewalManager == null) {
            mqttClient = AmityMqttClient(
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )

            socketClient = EkoSocket(
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )

            renewalManager =
                TokenRenewalSessionComponent(
                    appEventBus!!,
                    sessionLifeCycleEventBus!!,
                    sessionStateEventBus!!
                )

            EkoApi(
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )

            DatabaseSessionComponent(
                sessionLifeCycleEventBus!!,
                sessionStateEventBus!!
            )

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
    }


}
