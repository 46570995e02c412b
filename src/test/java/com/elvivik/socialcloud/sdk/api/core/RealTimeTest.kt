/*
 * Tests live updates over the realtime connection: MQTT topic subscriptions and their retries,
 * auto-subscription, visitor usage-limit events, global bans and stream status events. setUp
 * starts the server's realtime side before StandIn.setup, registers "bob" and "carol" by logging
 * each in and out, then logs in as "alice". Changes by other users are made through actAs, which
 * sends a request to the server as that user, so the client can learn of them only through
 * realtime events. subscribe and socketConnected poll, because the connection that login opens
 * comes up only after login returns.
 */
package com.elvivik.socialcloud.sdk.api.core

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.chat.AmityChatClient
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.events.AmityAutoSubscription
import com.elvivik.socialcloud.sdk.model.core.events.AmityAutoSubscriptionState.Status
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.model.core.session.AccessTokenRenewal
import com.elvivik.socialcloud.sdk.model.core.session.SessionHandler
import com.elvivik.socialcloud.sdk.infra.mqtt.AmityMqttClient
import com.google.gson.JsonObject
import com.hivemq.client.mqtt.mqtt5.Mqtt5RxClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.elvivik.socialcloud.sdk.api.video.AmityVideoClient
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.model.core.session.AmityGlobalBanEvent
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.syvavia.ekosdk.internal.api.EkoSocket
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import standin.actAs
import standin.banGlobally
import standin.setStreamStatus
import standin.setVisitorUsageLimit
import standin.startRealtime
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RealTimeTest {

    private val users by lazy { AmityCoreClient.newUserRepository() }

    @Before
    fun setUp() {
        // Started first, so it is already running when the first login opens a connection.
        StandIn.server.startRealtime()
        StandIn.setup()
        listOf("bob", "carol").forEach { StandIn.login(it); StandIn.logout() }
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Sends method and path to the server as userId, with an optional JSON body.
     */
    private fun actAs(userId: String, method: String, path: String, body: JsonObject? = null) =
        StandIn.server.actAs(StandIn.API_KEY, userId, method, path, body)

    /**
     * Builds the body {"displayName": name} for the PUT requests below.
     */
    private fun named(name: String) = JsonObject().apply { addProperty("displayName", name) }

    /** Subscribes [topic] once the MQTT connection that login opens is up. */
    private fun subscribe(topic: AmityTopic) = StandIn.await(20) {
        // runCatching turns a timeout or error into false, so the await retries the subscribe
        // until the connection accepts it.
        runCatching { AmityCoreClient.subscription(topic).subscribeTopic().blockingAwait(10, TimeUnit.SECONDS) }.getOrDefault(false)
    }

    @Test
    fun connectsAfterLoginAndDisconnects() {
        val bob = users.getUser("bob").blockingFirst()
        subscribe(AmityTopic.USER(bob))
        AmityCoreClient.subscription(AmityTopic.USER(bob)).unsubscribeTopic().blockingAwait(10, TimeUnit.SECONDS)

        // After disconnect, a subscribe fails with AmityException until a new login connects
        // again.
        AmityCoreClient.disconnect().blockingAwait(10, TimeUnit.SECONDS)

        AmityCoreClient.subscription(AmityTopic.USER(bob)).subscribeTopic().test()
            .awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        StandIn.logout()
        StandIn.login("alice")
        subscribe(AmityTopic.USER(bob))
    }

    @Test
    fun unsubscribingCancelsARetryOfAFailedSubscribe() {
        val bob = users.getUser("bob").blockingFirst()
        subscribe(AmityTopic.USER(bob))
        val topic = AmityTopic.USER(bob).generateTopic().blockingGet()
        // active is the client now in use; refusing is a proxy whose every method returns a failed
        // Single, so a subscribe through it fails and a retry is recorded on active.
        val active = AmityMqttClient.activeClient!!
        val refusing = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Mqtt5RxClient::class.java)) { _, _, _ ->
            io.reactivex.Single.error<Any>(IllegalStateException("refused"))
        } as Mqtt5RxClient
        AmityMqttClient.subscribeWithRetry(topic, refusing, active, 0).blockingAwait(10, TimeUnit.SECONDS)
        // The retry is kept in retryDisposables under the topic string; getValue throws if none
        // was recorded.
        val retry = active.retryDisposables.getValue(topic)

        AmityCoreClient.subscription(AmityTopic.USER(bob)).unsubscribeTopic().blockingAwait(10, TimeUnit.SECONDS)
        // Unsubscribing the topic must also dispose the pending retry.
        assertTrue(retry.isDisposed)
    }

    @Test
    fun liveUsersShowOtherUsersChanges() {
        // test() keeps each user stream open and records every value it emits.
        val live = listOf("bob", "carol").map { users.getUser(it).test() }
        // Subscribing needs the user object, so each stream's first value is awaited first.
        live.forEach { StandIn.await { it.values().isNotEmpty() }; subscribe(AmityTopic.USER(it.values().first())) }

        listOf("bob", "carol").forEach { actAs(it, "PUT", "api/v3/users", named("$it renamed")) }

        // last() is the newest emitted value, which must carry the new display name.
        StandIn.await { live.map { it.values().last().getDisplayName() } == listOf("bob renamed", "carol renamed") }
        live.forEach { it.cancel() }
    }

    @Test
    fun liveChannelsShowOtherUsersChanges() {
        val repository = AmityChatClient.newChannelRepository()
        val channels = listOf("one", "two").map { name ->
            repository.createChannel(CreationType.COMMUNITY).displayName(name).build().create().blockingGet()
        }
        val live = channels.map { repository.getChannel(it.getChannelId()).test() }
        channels.forEach {
            // Bob joins each channel before he renames it, while alice subscribes to the channel's
            // topic.
            actAs("bob", "POST", "api/v3/channels/${it.getChannelId()}/join")
            subscribe(AmityTopic.CHANNEL(it))
        }

        // Each rename by bob turns "one" into "one by bob" and "two" into "two by bob".
        channels.forEach { actAs("bob", "PUT", "api/v3/channels/${it.getChannelId()}", named("${it.getDisplayName()} by bob")) }

        // lastOrNull covers a stream that has not emitted yet.
        StandIn.await { live.map { it.values().lastOrNull()?.getDisplayName() } == listOf("one by bob", "two by bob") }
        live.forEach { it.cancel() }
    }

    @Test
    fun autoSubscriptionKeepsFollowInfoLive() {
        val info = users.getMyFollowInfo().test()
        AmityCoreClient.subscribeAuto(AmityAutoSubscription.FOLLOW).blockingAwait(10, TimeUnit.SECONDS)
        // subscribeAuto completing does not yet mean subscribed, so the test waits until FOLLOW
        // reports SUBSCRIBED.
        StandIn.await(20) { AmityCoreClient.autoSubscriptions().any { it.feature == AmityAutoSubscription.FOLLOW && it.status == Status.SUBSCRIBED } }

        // bob and carol both follow alice, so followerCount must reach 2.
        listOf("bob", "carol").forEach { actAs(it, "POST", "api/v4/me/following/alice") }

        StandIn.await { info.values().lastOrNull()?.followerCount == 2 }
        info.cancel()
        AmityCoreClient.unsubscribeAuto(AmityAutoSubscription.FOLLOW).blockingAwait(10, TimeUnit.SECONDS)
        // single throws unless exactly one FOLLOW entry is listed.
        assertEquals(Status.UNSUBSCRIBED, AmityCoreClient.autoSubscriptions().single { it.feature == AmityAutoSubscription.FOLLOW }.status)
    }

    @Test
    fun visitorOverTheUsageLimitIsTold() {
        StandIn.logout()
        AmityCoreClient.loginAsVisitor(object : SessionHandler {
            // Renews the access token at once whenever asked.
            override fun sessionWillRenewAccessToken(renewal: AccessTokenRenewal) = renewal.renew()
        }).build().submit().blockingAwait()
        val events = AmityCoreClient.getVisitorUsageLimitEvents().test()
        // With a limit of 0 the visitor is over it at once; the two failing getChannel calls below
        // must then yield at least two events.
        StandIn.server.store.setVisitorUsageLimit(StandIn.API_KEY, 0)
        try {
            repeat(2) {
                AmityChatClient.newChannelRepository().getChannel("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
            }
            StandIn.await { events.values().size >= 2 }
        } finally {
            // Null clears the limit in finally, so later tests are not limited even when a wait
            // fails.
            StandIn.server.store.setVisitorUsageLimit(StandIn.API_KEY, null)
        }
    }

    /** Waits until the socket that login opens is connected for [userId]. */
    private fun socketConnected(userId: String) = StandIn.await(20) {
        // blockingFirst takes one connection event per try; the await repeats until one shows
        // userId connected.
        EkoSocket.connectionEvent().blockingFirst().let { it.userId == userId && it.isConnected }
    }

    @Test
    fun globalBanEndsTheSession() {
        val bans = AmityCoreClient.getGlobalBanEvents().test()
        try {
            // For each user in turn: log in, wait for the socket, ban the user at the server, then
            // wait for the session to become Terminated.
            listOf("bob", "carol").forEach { userId ->
                StandIn.logout()
                StandIn.login(userId)
                socketConnected(userId)
                StandIn.server.banGlobally(StandIn.API_KEY, userId)
                StandIn.await { AmityCoreClient.getCurrentSessionState() is SessionState.Terminated }
            }
            // One event per user, in the order of the bans.
            StandIn.await { bans.values() == listOf(AmityGlobalBanEvent("bob"), AmityGlobalBanEvent("carol")) }
            StandIn.logout()
            // Logging in again as a banned user throws.
            assertThrows(Exception::class.java) { StandIn.login("bob") }
        } finally {
            // Lifts both bans and logs alice back in whether or not the assertions passed.
            listOf("bob", "carol").forEach { StandIn.server.store.setGlobalBan(StandIn.API_KEY, it, false) }
            StandIn.logout()
            StandIn.login("alice")
        }
    }

    @Test
    fun streamEventsReachLiveStreams() {
        val function = AmityCoreClient.getConfiguration().function
        // The first item of each result is taken as the stream id that getStream reads.
        val ids = listOf("one", "two").map { function.createVideoStreaming(it, "", AmityBroadcastResolution.HD_720P).blockingGet().first }
        val live = ids.map { AmityVideoClient.newStreamRepository().getStream(it).test() }
        StandIn.await { live.all { it.values().isNotEmpty() } }
        // Waits for alice's socket before the status changes, so they happen only once the socket
        // is connected.
        socketConnected("alice")

        ids.forEach { StandIn.server.setStreamStatus(StandIn.API_KEY, it, "live") }

        // Every stream's newest value must reach LIVE.
        StandIn.await { live.all { it.values().last().getStatus() == AmityStream.Status.LIVE } }
        live.forEach { it.cancel() }
    }
}
