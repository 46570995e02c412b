/*
 * Checks the room repository against the StandIn server without realtime, as alice. Rooms are
 * added straight on the server, moved between statuses with setRoomStatus or moderated in its
 * store, then read back through getRoom, getRooms and getRecordedUrls. get waits at most 10
 * seconds for the first emission, so a room that never arrives fails the test instead of hanging
 * it. The last test checks that live-stream posts carry the streams they were created with.
 */
package com.elvivik.socialcloud.sdk.api.video

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoom
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoomStatus
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.addRoom
import standin.moderateRoom
import standin.setRoomStatus
import standin.setStreamStatus
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RoomTest {

    /**
     * Lazy, so the repository is first built inside a test, after setUp has logged alice in.
     */
    private val repository by lazy { AmityVideoClient.newRoomRepository() }

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Returns the id of a room created by alice on the server; the type defaults to
     * directStreaming.
     */
    private fun create(title: String, type: String = "directStreaming") = StandIn.server.addRoom(StandIn.API_KEY, "alice", title, type)

    private fun status(roomId: String, status: String) = StandIn.server.setRoomStatus(StandIn.API_KEY, roomId, status)

    /**
     * timeout makes the wait fail with an error after 10 seconds without a value.
     */
    private fun get(roomId: String): AmityRoom = repository.getRoom(roomId).timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun getsAndQueriesRoomsByStatusAndType() {
        // Every fifth room is coHosts, so r5, r10, r15, r20 and r25 are the 5 coHosts rooms.
        val ids = (1..25).map { create("r$it", if (it % 5 == 0) "coHosts" else "directStreaming") }
        // Only r1 to r22 go live; r23 to r25 keep the status they were created with.
        ids.take(22).forEach { status(it, "live") }

        assertEquals(listOf("r1", "r2"), ids.take(2).map { get(it).getTitle() })
        assertEquals(listOf("alice", "alice"), ids.take(2).map { get(it).getCreator()?.getUserId() })
        assertTrue(ids.take(2).all { get(it).getStatus() == AmityRoomStatus.LIVE && get(it).getLiveAt() != null })
        Paged(repository.getRooms(listOf(AmityRoomStatus.LIVE), sortBy = "firstCreated")).use { live ->
            StandIn.await { live.items.size >= 20 }
            StandIn.await { live.scrollToEnds(); live.items.size == 22 }
            // With sortBy "firstCreated" the rooms come back in creation order.
            assertEquals(ids.take(22), live.items.map { it.getRoomId() })
        }
        Paged(repository.getRooms(listOf(AmityRoomStatus.LIVE, AmityRoomStatus.IDLE), types = listOf("coHosts"))).use { coHosts ->
            StandIn.await { coHosts.items.size == 5 }
            // Indices 4, 9, 14, 19 and 24 are r5 to r25, expected in reverse creation order
            // because this query sets no sortBy.
            assertEquals(ids.filterIndexed { i, _ -> i % 5 == 4 }.reversed(), coHosts.items.map { it.getRoomId() })
        }
        repository.getRoom("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        // An empty status list is rejected when the query is built.
        assertThrows(IllegalArgumentException::class.java) { repository.getRooms(emptyList()) }
    }

    @Test
    fun carriesTheModerationOfFlaggedAndTerminatedRooms() {
        val ids = listOf(create("one"), create("two"), create("three"))
        ids.forEach { status(it, "live") }
        // A flag in the violence category with threshold 0.7 leaves the room as it is.
        StandIn.server.store.moderateRoom(StandIn.API_KEY, ids[0], "violence", 0.7)
        // Terminating on nudity at 0.9 is expected to list the room among TERMINATED rooms.
        StandIn.server.store.moderateRoom(StandIn.API_KEY, ids[1], "nudity", 0.9, terminate = true)

        assertEquals(listOf("violence"), get(ids[0]).getModeration()!!.flagLabels.map { it.category })
        assertNull(get(ids[2]).getModeration())
        // The filtered items escape the use block as its result, after the paged list is closed.
        val terminated = Paged(repository.getRooms(listOf(AmityRoomStatus.TERMINATED))).use { paged ->
            StandIn.await { paged.items.any { it.getRoomId() == ids[1] } }
            paged.items.filter { it.getRoomId() in ids } // other tests' rooms share the stand-in
        }
        assertEquals(listOf(ids[1]), terminated.map { it.getRoomId() })
        // The terminated room must carry exactly one terminate label with the category, threshold
        // and detection time that were set.
        val label = terminated.single().getModeration()!!.terminateLabels.single()
        assertEquals("nudity" to 0.9, label.category to label.threshold)
        assertTrue(label.detectedAt != null)
    }

    @Test
    fun listsTheRecordedUrlsOfRecordedRooms() {
        val ids = listOf(create("one"), create("two"), create("three"))
        // Only the first two rooms are marked recorded.
        ids.take(2).forEach { status(it, "recorded") }

        val urls = ids.map { repository.getRecordedUrls(it).timeout(10, TimeUnit.SECONDS).blockingGet() }
        // Each recorded room has exactly one URL, and it must point at the StandIn server.
        assertTrue(urls.take(2).all { it.single().startsWith(StandIn.server.url) })
        // A room that was never recorded gives an empty list rather than an error.
        assertEquals(emptyList<String>(), urls[2])
        assertEquals(listOf(AmityRoomStatus.RECORDED, AmityRoomStatus.RECORDED), ids.take(2).map { get(it).getStatus() })
    }

    @Test
    fun liveStreamPostsCarryTheirStreams() {
        val function = AmityCoreClient.getConfiguration().function
        // Two streams are created, and the first element of each result pair is taken as the
        // stream id.
        val streamIds = listOf("one", "two").map { function.createVideoStreaming(it, "", AmityBroadcastResolution.HD_720P).blockingGet().first }
        // Only the first stream goes live, so the second is expected to stay IDLE.
        StandIn.server.setStreamStatus(StandIn.API_KEY, streamIds[0], "live")
        val posts = AmitySocialClient.newPostRepository()
        val created = streamIds.map { posts.createPost().targetMe().liveStream(it).text("watch").build().post().blockingGet() }

        // Each post's LIVE_STREAM data must carry the stream it was created with.
        val streams = created.map { (it.getData() as AmityPost.Data.LIVE_STREAM).stream!! }
        assertEquals(listOf("one", "two"), streams.map { it.getTitle() })
        assertEquals(listOf(AmityStream.Status.LIVE, AmityStream.Status.IDLE), streams.map { it.getStatus() })
        assertEquals(listOf("alice", "alice"), streams.map { it.getUser()?.getUserId() })
    }
}
