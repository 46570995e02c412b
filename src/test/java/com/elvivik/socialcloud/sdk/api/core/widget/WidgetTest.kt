/*
 * Checks AmityWidgetRepository against widgets set up in the server store. setUp clears the
 * network's widgets and actions, then adds a two-page widget, an empty one, one that is
 * unavailable and one that needs a newer core version, plus a setup object. Requests carry the
 * AmityWidgetCall fields, with cursor for the next page and etag to revalidate. Responses are a
 * Body, NotModified or NoContent, and failures are AmityWidgetErrors whose code follows the HTTP
 * status. action is allowed only for widget paths on the SDK's own server.
 */
package com.elvivik.socialcloud.sdk.api.core.widget

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.StandIn.API_KEY
import com.elvivik.socialcloud.sdk.StandIn.server
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityWidgetError
import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetCall
import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Widget

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    private val repository = AmityWidgetRepository()
    /**
     * coreVersion "2" is below the minCoreVersion 3 of "next", which is why that widget is
     * refused.
     */
    private val call = AmityWidgetCall(coreVersion = "2", locale = "en")

    private fun page(title: String) = JsonObject().apply { addProperty("title", title) }

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("wanda")
        server.store.edit {
            network(API_KEY).apply {
                widgets.clear()
                widgetActions.clear()
                widgets["home"] = Widget(mutableListOf(page("first"), page("second")))
                widgets["empty"] = Widget()
                widgets["gone"] = Widget(mutableListOf(page("old")), available = false)
                widgets["next"] = Widget(mutableListOf(page("new")), minCoreVersion = 3)
                widgetSetup = JsonObject().apply { addProperty("theme", "dark") }
            }
        }
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Takes the AmityWidgetError itself or its cause; the cast fails the test if the block did not
     * throw one.
     */
    private fun errorOf(block: () -> Unit): AmityWidgetError =
        runCatching(block).exceptionOrNull().let { it as? AmityWidgetError ?: it?.cause } as AmityWidgetError

    @Test
    fun getWidgetPagesAndAnswersNotModifiedForTheSameEtag() {
        val first = repository.getWidget("home", call).blockingGet() as AmityWidgetResponse.Body
        val json = JsonParser.parseString(first.json).asJsonObject
        assertEquals("first", json["title"].asString)
        // The first page's nextToken sent as cursor gives the second page.
        val second = repository.getWidget("home", call.copy(cursor = json["nextToken"].asString)).blockingGet()
        assertEquals("second", JsonParser.parseString((second as AmityWidgetResponse.Body).json).asJsonObject["title"].asString)
        // Sending back the etag of the first page gives NotModified rather than a body.
        assertEquals(AmityWidgetResponse.NotModified, repository.getWidget("home", call.copy(etag = first.etag)).blockingGet())
        assertEquals(AmityWidgetResponse.NoContent, repository.getWidget("empty", call).blockingGet())
    }

    @Test
    fun getWidgetErrorsFollowTheStatus() {
        assertEquals(AmityError.ITEM_NOT_FOUND.code, errorOf { repository.getWidget("nope", call).blockingGet() }.code)
        assertEquals(AmityError.WIDGET_UNAVAILABLE.code, errorOf { repository.getWidget("gone", call).blockingGet() }.code)
        val tooOld = errorOf { repository.getWidget("next", call).blockingGet() }
        assertEquals(AmityError.WIDGET_CORE_UNSUPPORTED.code, tooOld.code)
        // Besides its code, the too-old case carries HTTP status 409.
        assertEquals(409, tooOld.status)
    }

    @Test
    fun getSetupReturnsTheNetworkSetup() {
        val setup = repository.getSetup(call).blockingGet() as AmityWidgetResponse.Body
        assertEquals("dark", JsonParser.parseString(setup.json).asJsonObject["theme"].asString)
        // The setup answers a matching etag with NotModified, like a widget.
        assertEquals(AmityWidgetResponse.NotModified, repository.getSetup(call.copy(etag = setup.etag)).blockingGet())
    }

    @Test
    fun actionPostsToAWidgetPathOfTheSdkOrigin() {
        // A path relative to the SDK origin and an absolute URL under server.url are both
        // accepted; the recorded action is the last segment of the path, like and share.
        repository.action("/api/v1/widgets/home/like", call, """{"item":"a"}""").blockingGet()
        repository.action("${server.url}api/v1/widgets/home/share", call, """{"item":"b"}""").blockingGet()
        val actions = server.store.edit { network(API_KEY).widgetActions.toList() }
        assertEquals(listOf("like", "share"), actions.map { it["action"].asString })
        assertEquals("b", actions[1]["body"].asJsonObject["item"].asString)
    }

    @Test
    fun actionRefusesAUrlOutsideTheWidgetPaths() {
        // Another host, a path that climbs out of the widgets with "..", and a path outside
        // /api/v1/widgets all fail with CONNECTION_ERROR.
        listOf("https://elsewhere.example/api/v1/widgets/home/like", "/api/v1/widgets/../users", "/api/v3/users").forEach { url ->
            assertEquals(AmityError.CONNECTION_ERROR.code, errorOf { repository.action(url, call, "{}").blockingGet() }.code)
        }
        // None of the refused calls reached the server: no action was recorded.
        assertTrue(server.store.edit { network(API_KEY).widgetActions.isEmpty() })
    }
}
