/*
 * Checks push-token registration and the unread summary over followed channels. Each test begins
 * with StandIn.setup and a login as "alice" and ends with a logout. pushUsers reads from the
 * server's store which users a token is held for, so the assertions compare what the client sent
 * with stored state rather than with client fields.
 */
package com.elvivik.socialcloud.sdk.api.core

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.chat.AmityChatClient
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.unread.UserUnread
import com.elvivik.socialcloud.sdk.push.AmityFcm
import com.elvivik.socialcloud.sdk.push.PushInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.addChannelMention
import standin.addChannelMessages
import standin.pushUsers
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Returns the set of user ids the store keeps for token under StandIn.API_KEY.
     */
    private fun pushUsers(token: String) = StandIn.server.store.pushUsers(StandIn.API_KEY, token)

    @Test
    fun registersTheHandedInTokenForSignedInUsers() {
        Robolectric.setupContentProvider(PushInitProvider::class.java)
        val token = UUID.randomUUID().toString()
        // registerPushNotification fails with AmityException while no token has yet been handed in
        // through AmityFcm.setup.
        AmityCoreClient.registerPushNotification().test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)

        assertTrue(AmityFcm.create().setup(token).blockingAwait(10, TimeUnit.SECONDS))
        assertEquals(setOf("alice"), pushUsers(token))
        AmityCoreClient.unregisterPushNotification().blockingAwait()
        assertEquals(emptySet<String>(), pushUsers(token))
        // After a logout and a login as "bob", registerPushNotification takes no token and
        // registers the one handed in earlier, which is then stored for "bob" alone.
        StandIn.logout()
        StandIn.login("bob")
        AmityCoreClient.registerPushNotification().blockingAwait()

        assertEquals(setOf("bob"), pushUsers(token))
        // A blank token fails through the returned Completable with IllegalArgumentException
        // rather than throwing at the call.
        AmityFcm.create().setup(" ").test().awaitDone(10, TimeUnit.SECONDS).assertError(IllegalArgumentException::class.java)
    }

    @Test
    @Suppress("DEPRECATION")
    fun observesUnreadOfFollowedChannels() {
        AmityCoreClient.enableUnreadCount()
        val repository = AmityChatClient.newChannelRepository()
        val channels = listOf(CreationType.COMMUNITY, CreationType.COMMUNITY, CreationType.LIVE)
            .map { repository.createChannel(it).displayName("c").build().create().blockingGet().getChannelId() }
        // Each of the three channels gets two messages, six in all, and the second also gets a
        // mention of alice.
        channels.forEach { StandIn.server.store.addChannelMessages(StandIn.API_KEY, it, 2) }
        StandIn.server.store.addChannelMention(StandIn.API_KEY, channels[1], "alice")
        // Waits for each channel until its message count shows locally, so the unread summary
        // below covers all three.
        channels.forEach { id -> repository.getChannel(id).filter { it.getMessageCount() > 0 }.timeout(10, TimeUnit.SECONDS).blockingFirst() }

        val unread = AmityCoreClient.observeUserUnread()
        // Filtering on the count waits out earlier, partial totals; the true flag comes from the
        // mention in channels[1].
        assertEquals(UserUnread(5, true), unread.filter { it.unreadCount == 5 }.timeout(10, TimeUnit.SECONDS).blockingFirst())
        repository.markChannelsAsRead(channels.take(2)).blockingAwait()
        // Marking only the two COMMUNITY channels read brings the count to 0 and clears the
        // mention flag, so the LIVE channel adds nothing to the total here.
        assertEquals(UserUnread(0, false), unread.filter { it.unreadCount == 0 }.timeout(10, TimeUnit.SECONDS).blockingFirst())
    }
}
