// The example: what an app does with the SDK (setup, login, the current user, logout), run under
// Robolectric against the stand-in back end, printing what came back.
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.core.endpoint.AmityEndpoint
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val server = StandInServer().start(0, setOf("example-key"))
        // On a device the SDK's init provider starts with the app; Robolectric starts it when asked.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.syvavia.ekosdk.sdk.ekosdkinitprovider")!!.close()

        AmityCoreClient.setup("example-key", AmityEndpoint.CUSTOM(server.url, server.url, "localhost")).blockingAwait()
        println("after setup: ${AmityCoreClient.getCurrentSessionState()}")

        AmityCoreClient.login("ada", null).displayName("Ada").build().submit().blockingAwait()
        println("after login: ${AmityCoreClient.getCurrentSessionState()}, user id ${AmityCoreClient.getUserId()}")

        val user = AmityCoreClient.getCurrentUser().blockingFirst()
        println("current user: ${user.getUserId()} \"${user.getDisplayName()}\", created ${user.getCreatedAt()}")

        val renamed = AmityCoreClient.editUser().displayName("Ada L.").build().update().blockingGet()
        println("after edit: \"${renamed.getDisplayName()}\"")

        AmityCoreClient.logout().blockingAwait()
        println("after logout: ${AmityCoreClient.getCurrentSessionState()}")
        server.stop()
    }
}
