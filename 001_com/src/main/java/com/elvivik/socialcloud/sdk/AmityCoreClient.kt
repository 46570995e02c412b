/*
 * Entry point for the SDK's core features: setup picks endpoints and encryption, login registers
 * an optional session handler and returns a registration builder, and logout and disconnect end
 * the session or close the connections. Most members forward to CoreClient or create a fresh use
 * case, repository or builder on every call, so they share no state of their own except the clock
 * offset. Members that read CoreClient's session manager or event buses with !! throw
 * NullPointerException while those are absent.
 */
package com.elvivik.socialcloud.sdk

import com.elvivik.socialcloud.sdk.core.AmityConnectionState
import com.elvivik.socialcloud.sdk.core.AmityGlobalBanEvent
import com.elvivik.socialcloud.sdk.core.authen.UserRegistration
import com.elvivik.socialcloud.sdk.core.domain.notification.RegisterDeviceForNotificationUseCase
import com.elvivik.socialcloud.sdk.core.domain.notification.UnregisterAllUsersForNotificationUseCase
import com.elvivik.socialcloud.sdk.core.domain.notification.UnregisterDeviceForNotificationUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.LogoutUseCase
import com.elvivik.socialcloud.sdk.core.encryption.AmityDBEncryption
import com.elvivik.socialcloud.sdk.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.core.events.AmityTopicSubscription
import com.elvivik.socialcloud.sdk.core.file.AmityFileRepository
import com.elvivik.socialcloud.sdk.core.permission.AmityPermission
import com.elvivik.socialcloud.sdk.core.permission.AmityPermissionValidator
import com.elvivik.socialcloud.sdk.core.session.SessionError
import com.elvivik.socialcloud.sdk.core.session.SessionHandler
import com.elvivik.socialcloud.sdk.core.session.model.AppEvent
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.core.user.AmityUserNotification
import com.elvivik.socialcloud.sdk.core.user.AmityUserRepository
import com.elvivik.socialcloud.sdk.core.user.AmityUserUpdate
import com.elvivik.socialcloud.sdk.infra.CoreClient
import com.elvivik.socialcloud.sdk.streamapi.AmityClientConfiguration
import com.elvivik.socialcloud.sdk.streamapi.StreamFunctionInterface
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.AmityContentCheck
import com.syvavia.ekosdk.StreamFunction
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.usecase.content.GetContentCheckUseCase
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import org.joda.time.DateTime

object AmityCoreClient {

    /**
     * Millisecond offset added to the device clock to estimate server time, e.g. 1500 puts
     * serverTime 1.5 seconds ahead of DateTime.now(); an Int limits it to about ±24.8 days.
     */
    internal var millisTimeDiff = 0

    internal val serverTime: DateTime
        get() = DateTime.now().plusMillis(millisTimeDiff)

    /**
     * Read on every access, not cached; throws NullPointerException if CoreClient has no session
     * state manager.
     */
    val currentSessionState : SessionState
        get() = CoreClient.getSessionStateManager()!!.getSessionState()

    fun setup(apiKey: String): Completable {
        return setup(apiKey, AmityEndpoint.SG)
    }

    /**
     * The defaults let callers omit the region, which falls back to SG, and encryption, which
     * falls back to NONE.
     */
    fun setup(apiKey: String, endpoint: AmityEndpoint = AmityEndpoint.SG, dbEncryption: AmityDBEncryption = AmityDBEncryption.NONE): Completable {
        return CoreClient.setup(apiKey, endpoint, dbEncryption)
    }

    @Deprecated("please use setup(apiKey: String, endpoint: AmityEndpoint) instead")
    fun setup(apiKey: String, httpEndpoint: String, socketEndpoint: String): Completable {
        // Only the EU and US HTTP constants map to their own MQTT host; any other string,
        // including a custom URL, gets the SG MQTT host, so a custom HTTP endpoint is still paired
        // with the SG MQTT host.
        val mqttEndPoint = when (httpEndpoint) {
            EU_HTTP_ENDPOINT -> {
                EU_MQTT_ENDPOINT
            }
            US_HTTP_ENDPOINT -> {
                US_MQTT_ENDPOINT
            }
            else -> {
                SG_MQTT_ENDPOINT
            }
        }
        return setup(apiKey, AmityEndpoint.CUSTOM(httpEndpoint, socketEndpoint, mqttEndPoint))
    }

    /**
     * toV2 adapts the use case's result to the io.reactivex Completable that this method returns.
     */
    fun registerDeviceForPushNotification(): Completable {
        return RegisterDeviceForNotificationUseCase()
            .execute()
            .toV2()
    }

    /**
     * With no user id, this unregisters every user on the device through a separate use case from
     * the single-user overload below.
     */
    fun unregisterDeviceForPushNotification(): Completable {
        return UnregisterAllUsersForNotificationUseCase()
            .execute()
            .toV2()
    }

    fun unregisterDeviceForPushNotification(userId: String): Completable {
        return UnregisterDeviceForNotificationUseCase()
            .execute(userId)
            .toV2()
    }

    fun disconnect(): Completable {
        // Runs only when both clients exist; otherwise it completes at once. The socket client's
        // disconnect is invoked directly, and the returned Completable comes from the MQTT client.
        return if(CoreClient.getMqttClient() != null &&  CoreClient.getSocketClient() != null) {
            CoreClient.getSocketClient()?.disconnect()
            CoreClient.getMqttClient()!!.disconnect()
        } else {
            Completable.complete()
        }
    }

    @Deprecated("Please use login function with sessionHandler instead", replaceWith = ReplaceWith("login(userId = userId, sessionHandler = sessionHandler)", "com.elvivik.socialcloud.sdk.AmityCoreClient.login"))
    fun login(userId: String): UserRegistration.Builder {
        return login(userId , null)
    }

    fun login(userId: String, sessionHandler: SessionHandler?): UserRegistration.Builder {
        // A null handler marks the login as legacy, which the builder receives as a flag.
        val isLegacyVersion =  sessionHandler == null

        val sessionState = currentSessionState
        // Refuses to begin a second login while a session is still being established, throwing an
        // error built from that state.
        if(sessionState is SessionState.Establishing) {
            throw SessionError.fromState(sessionState)
        }

        //set userSession renew handler
        sessionHandler?.let {
            // If the renewal manager is absent, the safe call skips this step and no handler is
            // registered.
            CoreClient.getRenewalManager()?.setSessionHandler(it)
        }
        return UserRegistration.Builder(
            CoreClient.getAppEventBus()!!,
            CoreClient.getSessionLifeCycleEventBus()!!,
            userId,
            isLegacyVersion
        )
    }

    fun logout(): Completable {
        // The ManualLogout event goes out when logout() is called, even if the returned
        // Completable is never subscribed.
        CoreClient.getAppEventBus()!!.publish(AppEvent.ManualLogout)
        return LogoutUseCase()
            .execute()
            .toV2()
    }

    fun getUserId(): String {
        return ActiveUserIdGetUseCase().execute()
    }

    fun updateUser(): AmityUserUpdate.Builder {
        // Captures the active user id at the moment the builder is created.
        return AmityUserUpdate.Builder(getUserId())
    }

    fun hasPermission(permission: AmityPermission): AmityPermissionValidator {
        return AmityPermissionValidator(permission)
    }

    fun getCurrentUser(): Flowable<AmityUser> {
        // Builds a fresh repository on every call, so repeated calls share no repository instance.
        return newUserRepository().getCurrentUser()
    }

    fun newUserRepository(): AmityUserRepository {
        return AmityUserRepository()
    }

    fun newFileRepository(): AmityFileRepository {
        return AmityFileRepository()
    }

    fun getAmityCoreSdkVersion(): String {
        return "5.35.8"
    }

    fun getGlobalBanEvents(): Flowable<AmityGlobalBanEvent> {
        return EkoSocket.getGlobalBanEvents()
    }

    fun notification(): AmityUserNotification {
        return AmityUserNotification()
    }

    fun getConfiguration(): AmityClientConfiguration {
        // The cast throws ClassCastException if StreamFunction does not implement
        // StreamFunctionInterface.
        return AmityClientConfiguration(StreamFunction() as StreamFunctionInterface)
    }

    @Deprecated("Please use observeSessionState instead")
    fun getConnectionState(): Flowable<AmityConnectionState> {
        return EkoSocket.getConnectionState()
    }

    fun subscription(topic: AmityTopic): AmityTopicSubscription {
        return AmityTopicSubscription(topic)
    }

    fun getContentCheck(): Single<AmityContentCheck> {
        return GetContentCheckUseCase().execute()
    }

    fun observeSessionState () : Flowable<SessionState> {
        return CoreClient.observeSessionState()
    }
}
