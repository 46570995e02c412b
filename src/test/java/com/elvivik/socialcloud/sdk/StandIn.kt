package com.elvivik.socialcloud.sdk

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.core.endpoint.AmityEndpoint
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import standin.startSocket
import java.util.concurrent.TimeUnit

/**
 * Starts the SDK as an app does, against one stand-in back end per test JVM.
 */
object StandIn {

    const val API_KEY = "test-api-key"

    val server: StandInServer by lazy { StandInServer().start(0, setOf(API_KEY)) }

    fun endpoint() = AmityEndpoint.CUSTOM(server.url, server.startSocket(), "localhost")

    /**
     * Robolectric registers the provider of the library manifest but does not create it before the
     * app starts (robolectric#8461): ask for it, as the framework's process start would create it.
     */
    fun startApp() {
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.syvavia.ekosdk.sdk.ekosdkinitprovider")!!.close()
    }

    fun setup(apiKey: String = API_KEY) {
        startApp()
        check(AmityCoreClient.setup(apiKey, endpoint()).blockingAwait(10, TimeUnit.SECONDS)) { "setup timed out" }
    }

    fun login(userId: String, displayName: String = userId) {
        AmityCoreClient.login(userId, null).displayName(displayName).build().submit().blockingAwait()
    }

    fun logout() {
        if (AmityCoreClient.getCurrentSessionState() != SessionState.NotLoggedIn) {
            AmityCoreClient.logout().blockingAwait(10, TimeUnit.SECONDS)
        }
    }

    /**
     * Waits until [condition] holds, for at most [seconds].
     */
    fun await(seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
            Thread.sleep(50)
        }
    }
}
