package com.elvivik.socialcloud.sdk.api.chat

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.addChannelMessages
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChannelTest {

    private val repository by lazy { AmityChatClient.newChannelRepository() }

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("bob")
        StandIn.logout()
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * The tag is added to the builder only when one is given.
     */
    private fun create(type: CreationType, name: String, tag: String? = null): AmityChannel =
        repository.createChannel(type).displayName(name)
            .apply { tag?.let { tags(AmityTags(listOf(it))) } }
            .build().create().blockingGet()

    @Test
    fun createsEachTypeAndAConversation() {
        val community = create(CreationType.COMMUNITY, "one")
        val live = create(CreationType.LIVE, "two")
        val broadcast = create(CreationType.BROADCAST, "three")
        val conversation = repository.createConversation(listOf("bob")).build().create().blockingGet()

        assertEquals(listOf(AmityChannel.Type.COMMUNITY, AmityChannel.Type.LIVE, AmityChannel.Type.BROADCAST, AmityChannel.Type.CONVERSATION),
            listOf(community, live, broadcast, conversation).map { it.getChannelType() })
        assertEquals("one", community.getDisplayName())
        // Creating a conversation with the same user again returns the existing channel id, not a
        // new channel.
        assertEquals(conversation.getChannelId(), repository.createConversation(listOf("bob")).build().create().blockingGet().getChannelId())
    }

    @Test
    fun getsOneLiveChannelAndChannelsByIds() {
        val one = create(CreationType.COMMUNITY, "one")
        val two = create(CreationType.COMMUNITY, "two")

        // Messages go into the server store without any SDK call; the live channel is awaited
        // until its count shows 2.
        StandIn.server.store.addChannelMessages(StandIn.API_KEY, one.getChannelId(), 2)
        repository.getChannel(one.getChannelId()).filter { it.getMessageCount() == 2 }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        // The unknown id yields no channel, so the list settles at two, and the assertion below
        // expects them in the order one, two.
        val byIds = repository.getChannels(listOf(one.getChannelId(), "missing", two.getChannelId()))
            .filter { it.size == 2 }.timeout(10, TimeUnit.SECONDS).blockingFirst()

        assertEquals(listOf("one", "two"), byIds.map { it.getDisplayName() })
        // A single unknown id ends the stream with AmityException instead of emitting a channel.
        repository.getChannel("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun queriesPagedChannelsByTypeAndTag() {
        val tag = UUID.randomUUID().toString()
        // Even indices among 0 to 24 get the tag, which is 13 channels, the count the tagged query
        // waits for.
        repeat(25) { create(CreationType.BROADCAST, "b$it", if (it % 2 == 0) tag else null) }

        Paged(repository.getChannels().broadcastType().includingTags(AmityTags(listOf(tag))).build().query()).use { tagged ->
            StandIn.await { tagged.items.size == 13 }
        }
        // Alice created all 25 channels, so the MEMBER filter finds them; the first load gives at
        // least 20, and scrollToEnds pulls further pages until all 25 show.
        Paged(repository.getChannels().all().filter(AmityChannelFilter.MEMBER).build().query()).use { all ->
            StandIn.await { all.items.size >= 20 }
            StandIn.await { all.scrollToEnds(); all.items.size >= 25 }
            // A channel created while the list is open must join it without a new query.
            val added = create(CreationType.COMMUNITY, "new")
            StandIn.await { all.items.any { it.getChannelId() == added.getChannelId() } }
        }
    }

    @Test
    fun searchesChannelsByName() {
        val word = UUID.randomUUID().toString().take(8)
        create(CreationType.COMMUNITY, "$word one")
        create(CreationType.COMMUNITY, "$word two")
        create(CreationType.COMMUNITY, "other")

        val found = repository.searchChannels().withQuery(word).build().query().blockingGet()

        assertEquals(setOf("$word one", "$word two"), found.map { it.getDisplayName() }.toSet())
    }

    @Test
    fun updatesJoinsAndLeaves() {
        val channel = create(CreationType.COMMUNITY, "one")

        // The edit returns the updated channel, so its new name can be checked straight away.
        assertEquals("uno", repository.editChannel(channel.getChannelId()).displayName("uno").build().apply().blockingGet().getDisplayName())
        repository.leaveChannel(channel.getChannelId()).blockingAwait()
        // Alice leaves and joins again, and the join returns the same channel.
        assertEquals(channel.getChannelId(), repository.joinChannel(channel.getChannelId()).blockingGet().getChannelId())
        // An empty channel id is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { repository.joinChannel("").blockingGet() }
    }

    @Test
    fun archivesAndUnarchives() {
        val channel = create(CreationType.COMMUNITY, "archived")

        repository.archiveChannel(channel.getChannelId()).blockingAwait()
        // Waits for the first non-empty emission of archived channels.
        val archived = repository.getArchivedChannels().filter { it.isNotEmpty() }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        repository.unarchiveChannel(channel.getChannelId()).blockingAwait()

        assertEquals(listOf("archived"), archived.map { it.getDisplayName() })
        // After the unarchive, the archived list must emit empty within 10 seconds.
        assertTrue(repository.getArchivedChannels().filter { it.isEmpty() }.timeout(10, TimeUnit.SECONDS).blockingFirst().isEmpty())
    }

    @Test
    fun marksChannelsReadAndCountsUnread() {
        val channel = create(CreationType.COMMUNITY, "busy")
        StandIn.server.store.addChannelMessages(StandIn.API_KEY, channel.getChannelId(), 3)
        repository.getChannel(channel.getChannelId()).filter { it.getMessageCount() == 3 }.timeout(10, TimeUnit.SECONDS).blockingFirst()

        // The three seeded messages are unread for alice, so the total reaches 3; marking the
        // channel read brings it to 0.
        assertEquals(3, repository.getTotalChannelUnread().filter { it == 3 }.timeout(10, TimeUnit.SECONDS).blockingFirst())
        repository.markChannelsAsRead(listOf(channel.getChannelId())).blockingAwait()
        assertEquals(0, repository.getTotalChannelUnread().filter { it == 0 }.timeout(10, TimeUnit.SECONDS).blockingFirst())
    }

    @Test
    fun switchesChannelNotificationsOff() {
        val channel = create(CreationType.COMMUNITY, "quiet")

        // Notifications are switched off, then read back from the server.
        repository.setNotificationEnabled(channel.getChannelId(), false).blockingAwait()

        assertFalse(repository.getNotificationSettings(channel.getChannelId()).blockingGet().isEnabled)
    }
}
