/*
 * Tests event queries and RSVPs against events seeded directly into StandIn.server.store for a
 * host whose id is random per test instance. add gives each new event a start one hour later than
 * the one before, so start-time order equals insertion order. The tests check paged and filtered
 * event queries, event-to-post links, RSVP creation and updates by alice, bob and carol through
 * asUser, "my events" queries, and the errors for a duplicate or missing RSVP.
 */
package com.elvivik.socialcloud.sdk.api.social

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventQuery
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityMyEventsQuery
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.addEvent
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventTest {

    private val events by lazy { AmitySocialClient.newEventRepository() }
    /**
     * JUnit builds a new test instance for each test, so host and the hour counter below start
     * fresh every time.
     */
    private val host = "host-" + UUID.randomUUID().toString().take(8)
    /**
     * Base instant from which all seeded start times are offset.
     */
    private val start = Instant.parse("2030-01-01T00:00:00Z")

    @Before
    fun setUp() {
        StandIn.setup()
        listOf("bob", "carol").forEach { StandIn.login(it); StandIn.logout() }
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Counts the events added so far in this test and gives the next one its hour offset.
     */
    private var hours = 0L

    /** Adds events of [host], each starting an hour after the one added before, and returns their ids. */
    private fun add(vararg titles: String, type: String = "virtual"): List<String> = titles.map { title ->
        StandIn.server.store.addEvent(StandIn.API_KEY, host, title, start.plusSeconds(3600L * hours++), type)
    }

    /**
     * Blocks on the first emission of the event, and fails after ten seconds.
     */
    private fun get(eventId: String): AmityEvent = events.getEvent(eventId).timeout(10, TimeUnit.SECONDS).blockingFirst()

    private fun <T> asUser(userId: String, block: () -> T): T {
        StandIn.logout()
        StandIn.login(userId)
        return block().also { StandIn.logout(); StandIn.login("alice") }
    }

    @Test
    fun queriesEventsPagedFilteredAndSorted() {
        add(*Array(25) { "e$it" })
        add("meetup", "workshop", type = "in_person")

        Paged(AmityEventQuery.Builder().userId(host).build().query()).use { all ->
            StandIn.await { all.scrollToEnds(); all.items.size == 27 }
            assertEquals((0 until 25).map { "e$it" } + listOf("meetup", "workshop"), all.items.map { it.getTitle() })
        }
        // Filtering to in-person events and sorting by start time descending puts workshop (26
        // hours) before meetup (25 hours).
        Paged(AmityEventQuery.Builder().userId(host).type(AmityEventType.IN_PERSON)
            .sortBy(AmityEventSortOption.START_TIME).orderBy(AmityEventOrderOption.DESCENDING).build().query()).use { inPerson ->
            StandIn.await { inPerson.items.size == 2 }
            assertEquals(listOf("workshop", "meetup"), inPerson.items.map { it.getTitle() })
        }
    }

    @Test
    fun getsEventsAndLinksEventPosts() {
        val (one, two) = add("one", "two")
        val posts = AmitySocialClient.newPostRepository()
        // A post is created with a link to event two, and the event should then report that post's
        // id.
        val post = posts.createPost().targetMe().event(two).title("Two").text("join").build().post().blockingGet()

        assertEquals(listOf("one", "two"), listOf(get(one), get(two)).map { it.getTitle() })
        assertEquals(host, get(one).getUserId())
        assertEquals(post.getPostId(), events.getEvent(two).filter { it.getPostId() != null }.timeout(10, TimeUnit.SECONDS).blockingFirst().getPostId())
        events.getEvent("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun answersChangesAndListsRsvps() {
        // The seeded ids are turned into AmityEvent objects, on which RSVPs are created.
        val (one, two) = add("one", "two").map(::get)
        val going = one.createRSVP(AmityEventRSVPStatus.GOING).blockingGet()
        two.createRSVP(AmityEventRSVPStatus.INTERESTED).blockingGet()
        // Event one ends up with alice and bob GOING and carol INTERESTED.
        asUser("bob") { one.createRSVP(AmityEventRSVPStatus.GOING).blockingGet() }
        asUser("carol") { one.createRSVP(AmityEventRSVPStatus.INTERESTED).blockingGet() }

        assertEquals(AmityEventRSVPStatus.GOING, going.getStatus())
        assertEquals("one", going.getEvent()?.getTitle())
        // Event two's INTERESTED answer is changed to NOT_GOING, and getMyRSVP below must reflect
        // the change.
        assertEquals(AmityEventRSVPStatus.NOT_GOING, two.updateRSVP(AmityEventRSVPStatus.NOT_GOING).blockingGet().getStatus())
        assertEquals(listOf(AmityEventRSVPStatus.GOING, AmityEventRSVPStatus.NOT_GOING), listOf(one, two).map { it.getMyRSVP().blockingGet().getStatus() })
        // The filter waits for an RSVP count of 2, matching the two GOING answers, while carol's
        // INTERESTED answer shows up only in the interested count of 1.
        assertEquals(1, events.getEvent(one.getEventId()).filter { it.getRsvpCount() == 2 }.timeout(10, TimeUnit.SECONDS).blockingFirst().getInterestedCount())
        Paged(one.getRSVPs()).use { all ->
            StandIn.await { all.items.size == 3 }
            // All three answers are listed in the order alice, bob, carol.
            assertEquals(listOf("alice", "bob", "carol"), all.items.map { it.getUser()?.getUserId() })
        }
        Paged(one.getRSVPs(AmityEventRSVPStatus.INTERESTED)).use { interested ->
            StandIn.await { interested.items.size == 1 }
            assertEquals("carol", interested.items.single().getUserId())
        }
    }

    @Test
    fun listsMyEventsByStatus() {
        val (one, two, three) = add("one", "two", "three").map(::get)
        one.createRSVP(AmityEventRSVPStatus.GOING).blockingGet()
        three.createRSVP(AmityEventRSVPStatus.GOING).blockingGet()
        two.createRSVP(AmityEventRSVPStatus.INTERESTED).blockingGet()

        Paged(AmityMyEventsQuery.Builder().status(AmityEventRSVPStatus.GOING).build().query()).use { going ->
            StandIn.await { going.items.count { it.getUserId() == host } == 2 }
            assertEquals(listOf("one", "three"), going.items.filter { it.getUserId() == host }.map { it.getTitle() })
        }
        // With no status given, all three of the host's events count, the INTERESTED one included.
        Paged(AmityMyEventsQuery.Builder().build().query()).use { all ->
            StandIn.await { all.items.count { it.getUserId() == host } == 3 }
        }
    }

    @Test
    fun rejectsASecondAnswerAndAMissingOne() {
        val (one, two) = add("one", "two").map(::get)
        one.createRSVP(AmityEventRSVPStatus.GOING).blockingGet()

        // A second createRSVP on the same event fails. Without an earlier answer, both getMyRSVP
        // and updateRSVP fail with AmityException.
        one.createRSVP(AmityEventRSVPStatus.INTERESTED).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        two.getMyRSVP().test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        two.updateRSVP(AmityEventRSVPStatus.GOING).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }
}
