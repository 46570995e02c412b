/*
 * Checks video streams as alice against the StandIn server. Streams are created through the core
 * configuration's function, moved between statuses on the server, and read back through the stream
 * repository. Watch sessions, reported either directly through function or by AmityVideoPlayer,
 * are checked in the server's store after syncPendingSession sends them. get waits at most 10
 * seconds for a stream's first emission.
 */
package com.elvivik.socialcloud.sdk.api.video

import android.os.Looper
import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.uploadImage
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.video.StreamPlayerClient
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.elvivik.socialcloud.sdk.video.presentation.AmityVideoPlayer
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.setStreamStatus
import standin.watchSessions
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StreamTest {

    /**
     * Lazy, so the configuration is read only after setUp has logged alice in.
     */
    private val function by lazy { AmityCoreClient.getConfiguration().function }
    private val repository by lazy { AmityVideoClient.newStreamRepository() }

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Returns the first element of the created pair, which the tests use as the stream id.
     */
    private fun create(title: String, resolution: AmityBroadcastResolution = AmityBroadcastResolution.HD_720P): String =
        function.createVideoStreaming(title, "about $title", resolution).blockingGet().first

    private fun status(streamId: String, status: String) = StandIn.server.setStreamStatus(StandIn.API_KEY, streamId, status)

    private fun get(streamId: String): AmityStream = repository.getStream(streamId).timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun broadcastsInEachResolution() {
        // One stream per resolution value, each titled with the value's name.
        val created = AmityBroadcastResolution.values().map { function.createVideoStreaming(it.name, "", it).blockingGet() }
        status(created[0].first, "live")

        // For every created pair, the second element must end with the stream id held in the
        // first.
        assertTrue(created.all { it.second.endsWith(it.first) })
        // The expected order SD, HD, FHD follows the order of AmityBroadcastResolution.values().
        assertEquals(listOf("SD", "HD", "FHD"), created.map { function.getStreamData(it.first).blockingGet().resolution })
        assertEquals(listOf(true, false, false), created.map { function.getStreamData(it.first).blockingGet().isLive })
        // Disposing the live stream must leave it ENDED.
        function.disposeVideoStreaming(created[0].first).blockingAwait()
        assertEquals(AmityStream.Status.ENDED, get(created[0].first).getStatus())
    }

    @Test
    fun getsAndQueriesStreamsByStatus() {
        // 25 streams, of which s1 to s21 go live and s22 to s25 do not.
        val ids = (1..25).map { create("s$it") }
        ids.take(21).forEach { status(it, "live") }

        assertEquals(listOf("s1", "s2"), ids.take(2).map { get(it).getTitle() })
        assertEquals(AmityStream.Status.LIVE, get(ids[0]).getStatus())
        Paged(repository.getStreams(listOf(AmityStream.Status.LIVE))).use { live ->
            StandIn.await { live.items.size >= 20 }
            // containsAll rather than equality, since live streams from other tests on the same
            // server may also be listed.
            StandIn.await { live.scrollToEnds(); live.items.map { it.getStreamId() }.containsAll(ids.take(21)) }
            // No listed stream may be non-live, and none of the four streams that were never set
            // live may appear.
            assertTrue(live.items.all { it.getStatus() == AmityStream.Status.LIVE && it.getStreamId() !in ids.drop(21) })
        }
        repository.getStream("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        assertThrows(IllegalArgumentException::class.java) { repository.getStreams(emptyList()) }
    }

    @Test
    fun anotherUserSeesTheThumbnailOfAStream() {
        val thumbnail = uploadImage("thumbnail.png").getFileId()
        val id = function.createVideoStreaming("with thumbnail", "", AmityBroadcastResolution.SD_480P, thumbnail).blockingGet().first
        // Switching users shows the thumbnail comes from the server, not from what alice's client
        // kept.
        StandIn.logout()
        StandIn.login("bob")
        assertEquals(thumbnail, get(id).getThumbnailImage()?.getFileId())
    }

    @Test
    fun listsTheRecordingsOfRecordedStreams() {
        val ids = listOf(create("one"), create("two"), create("three"))
        ids.take(2).forEach { status(it, "recorded") }

        val recorded = Paged(repository.getStreams(listOf(AmityStream.Status.RECORDED))).use { paged ->
            StandIn.await { paged.items.size == 2 }
            paged.items
        }
        assertEquals(setOf("one", "two"), recorded.map { it.getTitle() }.toSet())
        assertTrue(recorded.all { it.getRecordings().single().startsWith(StandIn.server.url) })
        // A stream that was never recorded has an empty recordings list.
        assertEquals(emptyList<String>(), get(ids[2]).getRecordings())
    }

    @Test
    fun reportsWatchSessions() {
        val ids = listOf(create("one"), create("two"))
        val sessions = ids.map { function.createStreamSession(it, "watch", DateTime.now(), "HD").blockingGet() }
        // The watch time grows with the index, so the first session reports 10 seconds and the
        // second 11.
        sessions.forEachIndexed { i, id -> function.updateStreamSession(id, 10L + i, DateTime.now()).blockingAwait() }

        // Sends the updated sessions to the server.
        function.syncPendingSession()

        StandIn.await { ids.all { StandIn.server.store.watchSessions(StandIn.API_KEY, it).isNotEmpty() } }
        // Each stream must end up with exactly one session on the server, carrying the watch
        // seconds set for it.
        assertEquals(listOf(10L, 11L), ids.map { StandIn.server.store.watchSessions(StandIn.API_KEY, it).single().report.get("watchSeconds").asLong })
    }

    @Test
    fun playsLiveStreamsAndCountsTheWatchedTime() {
        val ids = listOf(create("one"), create("two"))
        ids.forEach { status(it, "live") }
        // The player client is given function before any player is created.
        StreamPlayerClient.setup(function)
        val players = ids.map { id ->
            AmityVideoPlayer(RuntimeEnvironment.getApplication()).apply { play(id, get(id).getWatcherUrl()!!) }
        }

        // The largest watchSeconds reported for the stream, or 0 when none has been stored yet.
        fun watched(id: String) = StandIn.server.store.watchSessions(StandIn.API_KEY, id).maxOfOrNull { it.report.get("watchSeconds").asLong } ?: 0
        StandIn.await(20) {
            // Each poll runs 50 ms of the Robolectric main looper, so main-thread work of the
            // players goes on, then sends any pending sessions.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            function.syncPendingSession()
            ids.all { watched(it) >= 1 }
        }
        players.forEach { it.stop() }
        // Checked again after stopping, so stopping the players must not drop the time already
        // reported.
        assertTrue(ids.all { watched(it) >= 1 })
    }
}
