/*
 * Checks which analytics events the client sends and when. setUp logs in "ann" and empties the
 * network's analytics list in the server store. Each test then drives AmityAnalyticsService or the
 * analytics of a curated-content topic, and received reads back what arrived. After waiting for
 * the expected count, tests sleep 300 ms, so that any extra, unwanted event has time to arrive
 * before the exact list is compared.
 */
package com.elvivik.socialcloud.sdk.api.core.analytics

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.StandIn.API_KEY
import com.elvivik.socialcloud.sdk.StandIn.server
import com.elvivik.socialcloud.sdk.core.engine.analytics.AnalyticsEngine
import com.elvivik.socialcloud.sdk.model.core.curatedcontent.AmityCuratedContentTopic
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("ann")
        server.store.edit { network(API_KEY).analytics.clear() }
    }

    @After
    fun tearDown() = StandIn.logout()

    private fun received(): List<JsonObject> = server.store.edit { network(API_KEY).analytics.toList() }

    /**
     * Joins objectId, contentType and engagementType with spaces, for example "p1 post view", so
     * whole lists of events compare as strings.
     */
    private fun summary(event: JsonObject) =
        listOf(event["objectId"], event["contentType"], event["engagementType"]).joinToString(" ") { it.asString }

    @Test
    fun postViewsAreSentOnceWithinTheWindow() {
        val engine = AnalyticsEngine()
        val service = AmityAnalyticsService(engine)
        service.markPostAsViewed("p1")
        // An app's later view: the first has reached the stand-in and its answer has come back to the engine.
        val viewed = AnalyticsEngine::class.java.getDeclaredField("recentViewed").apply { isAccessible = true }
        // The wait ends only when the server holds one event and the engine's private recentViewed
        // map holds p1; only then is the repeat view below sure to meet the record of the first.
        StandIn.await { received().size == 1 && (viewed.get(engine) as Map<*, *>).containsKey("p1") }
        // A repeat view of p1 within the window is dropped, so p2 alone brings the count to 2.
        service.markPostAsViewed("p1")
        service.markPostAsViewed("p2")
        StandIn.await { received().size == 2 }
        Thread.sleep(300)
        assertEquals(listOf("p1 post view", "p2 post view"), received().map(::summary))
        assertEquals("ann", received()[0]["userId"].asString)
    }

    @Test
    fun curatedContentViewsWaitForAClickAndBlankIdsAreDropped() {
        val analytics = AmityCuratedContentTopic("t1", "Picks", null, 2).analytics()
        analytics.markAsViewed()
        analytics.markPostAsViewed("p1")
        analytics.markPostAsViewed("p1")
        // Blank ids, " " here and "" in the click below, are dropped, as is the second p1 view;
        // the expected list has none of them.
        analytics.markPostAsViewed(" ")
        analytics.markPostClick("")
        // Nothing has been sent yet: the queued views go out only once a click is marked.
        assertEquals(0, received().size)
        analytics.markPostClick("p2")
        // Three events in all: the widget view, one p1 view and the p2 click.
        StandIn.await { received().size == 3 }
        Thread.sleep(300)
        assertEquals(
            listOf("t1 curated_content_widget view", "p1 curated_content_post view", "p2 curated_content_post linkClicked"),
            received().map(::summary)
        )
        assertEquals("t1", received()[1]["customMetadata"].asJsonObject["topicId"].asString)
    }

    @Test
    fun lowPriorityEventsAreSentAfterTheDelay() {
        AmityCuratedContentTopic("t2", "More", null, 1).analytics().markAsViewed()
        // No click is marked here, yet the widget view is expected to arrive within 15 seconds.
        StandIn.await(15) { received().size == 1 }
        assertEquals("t2 curated_content_widget view", summary(received()[0]))
    }
}
