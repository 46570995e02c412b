/*
 * Checks that rooms, streams and live reactions that alice's client observes follow changes made
 * on the StandIn server with realtime running. Each test creates objects, waits for a first
 * emission, subscribes to the matching topic, then drives status changes, moderation, participants
 * or other users' reactions on the server. Where many events are sent, the test compares each
 * object's updatedAt on the server with the latest client value, so the wait ends only once the
 * last event has been applied. Setup starts realtime first, and bob and carol each have one
 * session before alice logs in.
 */
package com.elvivik.socialcloud.sdk.api.video

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.model.core.reaction.live.AmityLiveReaction
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoom
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoomStatus
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.rxjava3.subscribers.TestSubscriber
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.actAs
import standin.addRoom
import standin.banStreamViewer
import standin.changeCohostInvitation
import standin.changeRoomParticipant
import standin.moderateRoom
import standin.moderateStream
import standin.rooms
import standin.setRoomStatus
import standin.setStreamStatus
import standin.startRealtime
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoRealTimeTest {

    /**
     * Lazy, so the repository is first built inside a test, after setUp has logged alice in.
     */
    private val rooms by lazy { AmityVideoClient.newRoomRepository() }
    private val server get() = StandIn.server

    @Before
    fun setUp() {
        server.startRealtime()
        StandIn.setup()
        listOf("bob", "carol").forEach { StandIn.login(it); StandIn.logout() }
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /** Subscribes [topic] once the MQTT connection that login opens is up. */
    private fun subscribe(topic: AmityTopic) = StandIn.await(20) {
        // runCatching turns a failure into false and blockingAwait returns false after 10 seconds
        // without completion, so await retries the subscription.
        runCatching { AmityCoreClient.subscription(topic).subscribeTopic().blockingAwait(10, TimeUnit.SECONDS) }.getOrDefault(false)
    }

    /** Live rooms of new rooms of alice, each subscribed to its topic. */
    private fun liveRooms(vararg titles: String, postId: String? = null): List<TestSubscriber<AmityRoom>> = titles.map { title ->
        val roomId = server.addRoom(StandIn.API_KEY, "alice", title, referenceType = postId?.let { "post" }, referenceId = postId)
        // The topic is built from the first emitted room, so the wait for a first value has to
        // come before subscribing.
        rooms.getRoom(roomId).test().also { StandIn.await { it.values().isNotEmpty() }; subscribe(AmityTopic.ROOM(it.values().first())) }
    }

    /**
     * The newest room a subscriber has received.
     */
    private val TestSubscriber<AmityRoom>.last get() = values().last()

    @Test
    fun liveStreamsFollowTheirBroadcastAndModeration() {
        val function = AmityCoreClient.getConfiguration().function
        val ids = listOf("one", "two").map { function.createVideoStreaming(it, "", AmityBroadcastResolution.HD_720P).blockingGet().first }
        val live = ids.map { AmityVideoClient.newStreamRepository().getStream(it).test() }
        // Each stream topic is subscribed only after that stream's first value has arrived.
        live.forEach { StandIn.await { it.values().isNotEmpty() }; subscribe(AmityTopic.STREAM(it.values().first())) }

        ids.forEach { server.setStreamStatus(StandIn.API_KEY, it, "live") }
        StandIn.await { live.all { it.values().last().getStatus() == AmityStream.Status.LIVE } }
        server.moderateStream(StandIn.API_KEY, ids[0])
        // Bob is banned and then unbanned, so these events change nothing visible beyond
        // updatedAt.
        server.banStreamViewer(StandIn.API_KEY, ids[0], "bob")
        server.banStreamViewer(StandIn.API_KEY, ids[0], "bob", banned = false)
        server.moderateStream(StandIn.API_KEY, ids[1], terminate = true)

        // Reads each stream's updatedAt from the server's store in milliseconds, to compare with
        // the client's latest values.
        val updatedAt = server.store.edit { ids.map { network(StandIn.API_KEY).streams.getValue(it).updatedAt.toEpochMilli() } }
        StandIn.await { live.map { it.values().last().getUpdatedAt()?.millis } == updatedAt }
        // Moderating the first stream leaves it LIVE, while terminating the second must end it.
        assertEquals(listOf(AmityStream.Status.LIVE, AmityStream.Status.ENDED), live.map { it.values().last().getStatus() })
        live.forEach { it.cancel() }
    }

    @Test
    fun liveRoomsFollowTheirBroadcastAndModeration() {
        val live = liveRooms("one", "two")
        val ids = live.map { it.last.getRoomId() }

        ids.forEach { server.setRoomStatus(StandIn.API_KEY, it, "live") }
        StandIn.await { live.all { it.last.getStatus() == AmityRoomStatus.LIVE } }
        // The first room briefly waits to reconnect before moving on to ended and then recorded.
        server.setRoomStatus(StandIn.API_KEY, ids[0], "waitingReconnect")
        StandIn.await { live[0].last.getStatus() == AmityRoomStatus.WAITING_RECONNECT }
        listOf("ended", "recorded").forEach { server.setRoomStatus(StandIn.API_KEY, ids[0], it) }
        server.store.moderateRoom(StandIn.API_KEY, ids[1], "violence", 0.7)
        // The second room is flagged on violence and then terminated on nudity.
        server.store.moderateRoom(StandIn.API_KEY, ids[1], "nudity", 0.9, terminate = true)

        StandIn.await { live.map { it.last.getStatus() } == listOf(AmityRoomStatus.RECORDED, AmityRoomStatus.TERMINATED) }
        // Flag labels come before terminate labels here, so the order is violence, then nudity.
        assertEquals(listOf("violence", "nudity"), live[1].last.getModeration()!!.let { it.flagLabels + it.terminateLabels }.map { it.category })
        live.forEach { it.cancel() }
    }

    @Test
    fun participantsAndCohostInvitationsReachLiveRooms() {
        val live = liveRooms("one", "two")
        val ids = live.map { it.last.getRoomId() }

        ids.forEach { roomId ->
            listOf("joined", "stageJoined", "stageLeft", "left").forEach { server.changeRoomParticipant(StandIn.API_KEY, roomId, "bob", it) }
            listOf("joined", "stageJoined", "stageRemoved", "removed").forEach { server.changeRoomParticipant(StandIn.API_KEY, roomId, "carol", it) }
            // Bob's cohost invitation is cancelled, then rejected, then accepted.
            listOf("invite", "cancel", "invite", "reject", "invite", "accept").forEach { server.changeCohostInvitation(StandIn.API_KEY, roomId, "bob", it) }
        }

        val updatedAt = server.store.edit { ids.map { network(StandIn.API_KEY).rooms.getValue(it).updatedAt.toEpochMilli() } }
        // Waits until each room's latest updatedAt equals the server's, so every participant and
        // invitation event has been applied.
        StandIn.await { live.map { it.last.getUpdatedAt()?.millis } == updatedAt }
        live.forEach { it.cancel() }
    }

    @Test
    fun liveReactionsReachTheRoomsViewers() {
        // The room references post-1; its subscriber is cancelled at once, and only the last room
        // value is kept.
        val room = liveRooms("show", postId = "post-1").single().also { it.cancel() }.last
        val repository = AmityCoreClient.newLiveReactionRepository()
        // The room is made live before any reactions are created.
        server.setRoomStatus(StandIn.API_KEY, room.getRoomId(), "live")
        val reactions = repository.getReactions(room.getRoomId()).test()
        // The observer is watching once one of alice's own reactions comes back.
        StandIn.await(20) { repository.createReaction(room.getRoomId(), "like").blockingAwait(); reactions.values().isNotEmpty() }
        // A reaction that carries a postId must come back with reference type post.
        repository.createReaction(room.getRoomId(), "wow", postId = "post-1").blockingAwait()
        // The newest batch is expected to hold just the wow reaction.
        StandIn.await { reactions.values().last().single().let { it.referenceType == "post" && it.reactionName == "wow" } }

        // Bob sends two love reactions in one request, one on the room and one on post-1.
        val sent = JsonObject().apply {
            add("reactions", JsonArray().apply {
                listOf("room" to room.getRoomId(), "post" to "post-1").forEach { (type, id) ->
                    add(JsonObject().apply { addProperty("referenceType", type); addProperty("referenceId", id); addProperty("reactionName", "love") })
                }
            })
        }
        server.actAs(StandIn.API_KEY, "bob", "POST", "api/v1/rooms/${room.getRoomId()}/live-reactions", sent)

        StandIn.await { reactions.values().last().any { it.userId == "bob" } }
        val fromBob = reactions.values().last().map { listOf(it.referenceType, it.referenceId, it.reactionName, it.userId) }
        // Bob's batch must keep the order and the reference fields of the request.
        assertEquals(listOf(listOf("room", room.getRoomId(), "love", "bob"), listOf("post", "post-1", "love", "bob")), fromBob)
        // Every batch before bob's must contain only alice's reactions.
        assertEquals(listOf("alice"), reactions.values().dropLast(1).flatten().map(AmityLiveReaction::userId).distinct())
        reactions.cancel()

        // A reaction name made only of blank space is rejected straight away.
        assertThrows(IllegalArgumentException::class.java) { repository.createReaction(room.getRoomId(), " ") }
        server.setRoomStatus(StandIn.API_KEY, room.getRoomId(), "ended")
        // Once the room has ended, creating a reaction fails with an AmityException.
        repository.createReaction(room.getRoomId(), "like").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        // Observing reactions of an unknown room errors instead of waiting.
        repository.getReactions("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }
}
