/*
 * Tests the message repository and sub-channels. It covers text, custom, reply and file messages,
 * paged queries by tag and order, and live get, edit and delete. It also covers flags, pins,
 * search, paging through a list query and a loader, and read positions. Before each test, bob logs
 * in and out once, alice logs in and creates a community channel with him. Messages are sent
 * through the SDK with send or written into the server store with fromBob. Tests then poll a Paged
 * query or the live channel until the new state shows.
 */
package com.elvivik.socialcloud.sdk.api.chat

import android.net.Uri
import android.os.Looper
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.defaultSubChannel
import standin.messaging
import standin.send
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    private val messages by lazy { AmityChatClient.newMessageRepository() }
    private lateinit var channel: AmityChannel

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("bob")
        StandIn.logout()
        StandIn.login("alice")
        channel = AmityChatClient.newChannelRepository().createChannel(CreationType.COMMUNITY).displayName("chat")
            .userIds(listOf("bob")).build().create().blockingGet()
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * A null parentId sends a top-level message; tags default to none.
     */
    private fun send(text: String, parentId: String? = null, tags: List<String> = emptyList()) =
        messages.createMessage(channel.getChannelId()).parentId(parentId).with().text(text).tags(AmityTags(tags)).build().send().blockingAwait()

    /** The synced messages of the channel, newest first, as the paged query shows them. */
    private fun query(builder: com.elvivik.socialcloud.sdk.chat.message.AmityMessageQuery.Builder.() -> Unit = {}) =
        Paged(messages.getMessages(channel.getChannelId()).apply(builder).build().getPagingData().toRx3())

    private fun text(message: AmityMessage) = (message.getData() as AmityMessage.Data.TEXT).getText()

    @Test
    fun createsTextCustomAndReplyMessages() {
        send("one")
        send("two")
        messages.createMessage(channel.getChannelId()).with().custom(JsonObject().apply { addProperty("score", 3) }).build().send().blockingAwait()

        // Newest first: the custom message sent last leads the list and "one" is last.
        Paged(messages.getMessages(channel.getChannelId()).build().getPagingData().toRx3()).use { all ->
            StandIn.await { all.items.size == 3 }
            assertEquals(listOf(AmityMessage.DataType.CUSTOM, AmityMessage.DataType.TEXT, AmityMessage.DataType.TEXT), all.items.map { it.getDataType() })
            assertEquals("alice", all.items.last().getCreator()?.getUserId())
            // Replies to "one", the oldest message and so the last item.
            send("re: one", parentId = all.items.last().getMessageId())
        }
        // parentId(null) keeps top-level messages only, so the reply is left out and three remain.
        query { parentId(null) }.use { top -> StandIn.await { top.items.size == 3 } }
        // Blank text is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            messages.createMessage(channel.getChannelId()).with().text(" ").build().send().blockingAwait()
        }
    }

    @Test
    fun queriesPagedMessagesByTagAndOrder() {
        val tag = UUID.randomUUID().toString()
        // Indices divisible by 3 among 0 to 44 are 15 messages, the count the tagged query waits
        // for.
        repeat(45) { send("m$it", tags = if (it % 3 == 0) listOf(tag) else emptyList()) }

        query().use { all ->
            StandIn.await { all.items.size >= 40 }
            StandIn.await { all.scrollToEnds(); all.items.size == 45 }
            // The default order is newest first, so m44 leads.
            assertEquals("m44", text(all.items.first()))
        }
        // stackFromEnd(false) gives oldest first, so m0 leads the tagged list.
        query { includingTags(AmityTags(listOf(tag))); stackFromEnd(false) }.use { tagged ->
            StandIn.await { tagged.items.size == 15 }
            assertEquals("m0", text(tagged.items.first()))
        }
    }

    @Test
    fun getsEditsAndDeletesALiveMessage() {
        send("first")
        send("second")
        // Takes the oldest message, "first", before the Paged view closes.
        val first = query().use { all -> StandIn.await { all.items.size == 2 }; all.items.last() }
        // A live Flowable of that message, on which the later edit and soft delete arrive.
        val live = messages.getMessage(first.getMessageId())

        messages.editTextMessage(first.getMessageId()).text("edited").build().apply().blockingAwait()
        assertEquals("edited", live.map(::text).filter { it == "edited" }.timeout(10, TimeUnit.SECONDS).blockingFirst())
        messages.softDeleteMessage(first.getMessageId()).blockingAwait()
        assertTrue(live.filter { it.isDeleted() }.timeout(10, TimeUnit.SECONDS).blockingFirst().isDeleted())
        // An unknown message id ends the stream with AmityException.
        messages.getMessage("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun flagsAndUnflagsMessages() {
        send("spam one")
        send("spam two")
        val ids = query().use { all -> StandIn.await { all.items.size == 2 }; all.items.map { it.getMessageId() } }

        ids.forEach { messages.flagMessage(it, AmityContentFlagReason.SpamOrScams).blockingAwait() }
        // isFlaggedByMe is checked for both messages after flagging.
        assertTrue(ids.all { messages.isFlaggedByMe(it).blockingGet() })
        messages.unflagMessage(ids.first()).blockingAwait()
        // Unflagging only the first leaves the second flagged.
        assertEquals(listOf(false, true), ids.map { messages.isFlaggedByMe(it).blockingGet() })
    }

    @Test
    fun pinsAndUnpinsAMessage() {
        send("keep")
        send("this")
        val ids = query().use { all -> StandIn.await { all.items.size == 2 }; all.items.map { it.getMessageId() } }

        // pinMessage returns the channel with the new pin; pinning the second message replaces the
        // first.
        assertEquals(ids[0], messages.pinMessage(ids[0]).blockingGet().getPinnedMessage()?.getMessageId())
        assertEquals(ids[1], messages.pinMessage(ids[1]).blockingGet().getPinnedMessage()?.getMessageId())
        // Unpinning the message that is pinned now leaves none.
        assertNull(messages.unpinMessage(ids[1]).blockingGet().getPinnedMessage())
    }

    @Test
    fun searchesMessagesByText() {
        val word = UUID.randomUUID().toString().take(8)
        send("$word one")
        send("other")
        send("$word two")

        // Results come newest first and hold only the two messages with the word; each has its
        // channel attached.
        val found = messages.searchMessages(word).channelId(channel.getChannelId()).build().query().blockingGet()

        assertEquals(listOf("$word two", "$word one"), found.map(::text))
        assertFalse(found.any { it.getChannel() == null })
    }

    @Test
    fun sendsFileMessagesAfterTheirUpload() {
        listOf("a.txt", "b.txt").forEach { name ->
            val uri = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText("content of $name") })
            val sending = messages.createMessage(channel.getChannelId()).with().file(uri).caption(name).build().send().test()
            // Idling the main looper on every poll lets work queued there run while the send is
            // awaited.
            StandIn.await { shadowOf(Looper.getMainLooper()).idle(); sending.await(20, TimeUnit.MILLISECONDS) }
            sending.assertComplete()
        }

        query().use { all ->
            StandIn.await { all.items.size == 2 && all.items.all { (it.getData() as AmityMessage.Data.FILE).getFile() != null } }
            // Captions come newest first, so "b.txt" leads.
            assertEquals(listOf("b.txt", "a.txt"), all.items.map { (it.getData() as AmityMessage.Data.FILE).getCaption() })
        }
    }

    @Test
    fun createsQueriesUpdatesAndDeletesSubChannels() {
        val subChannels = AmityChatClient.newSubChannelRepository()
        val one = subChannels.createSubChannel(channel.getChannelId(), "one").blockingGet()
        val two = subChannels.createSubChannel(channel.getChannelId(), "two").blockingGet()

        // Excluding the main sub-channel leaves the two created here.
        Paged(subChannels.getSubChannels().channelId(channel.getChannelId()).excludeMainSubChannel(true).build().query()).use { list ->
            StandIn.await { list.items.map { it.getDisplayName() }.toSet() == setOf("one", "two") }
        }
        subChannels.updateSubChannel(one.getSubChannelId(), "uno").blockingAwait()
        subChannels.getSubChannel(one.getSubChannelId()).filter { it.getDisplayName() == "uno" }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        // A message is sent to the sub-channel by giving its id where a channel id goes.
        messages.createMessage(two.getSubChannelId()).with().text("in two").build().send().blockingAwait()
        Paged(messages.getMessages(two.getSubChannelId()).build().getPagingData().toRx3()).use { inTwo ->
            StandIn.await { inTwo.items.map(::text) == listOf("in two") }
        }
        // The second argument true makes this the hard delete that the check below relies on.
        subChannels.deleteSubChannel(two.getSubChannelId(), true).blockingAwait()
        subChannels.getSubChannel(two.getSubChannelId()).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        // The list's first page is what is stored: a hard delete takes the sub-channel's messages with it.
        assertEquals(0, messages.getMessages(two.getSubChannelId()).build().query().timeout(10, TimeUnit.SECONDS).blockingFirst().size)
    }

    @Test
    @OptIn(com.elvivik.socialcloud.sdk.api.core.ExperimentalAmityApi::class)
    fun pagedListQueryAndLoaderPageThroughAllMessages() {
        // Puts 25 messages from bob on the server only.
        fromBob(25)
        val lists = messages.getMessages(channel.getChannelId()).build().query().test()
        // The list's first page holds 20 of the 25; loadAround at the last index makes it fetch
        // the remaining 5.
        StandIn.await { lists.values().lastOrNull()?.size == 20 }
        StandIn.await { lists.values().last().let { it.loadAround(it.size - 1); it.size == 25 } }
        lists.cancel()

        // A loader pages by hand: each load adds one page, 20 messages and then 5.
        val loader = messages.getMessages(channel.getChannelId()).build().loader()
        val result = loader.getResult().test()
        loader.load().blockingAwait()
        StandIn.await { result.values().lastOrNull()?.size == 20 }
        loader.load().blockingAwait()
        StandIn.await { result.values().last().size == 25 }
        // After the second load no more remain, and a third load leaves the list at 25.
        assertFalse(loader.hasMore())
        loader.load().blockingAwait()
        assertEquals(25, result.values().last().size)
        result.cancel()

        // A query on an unknown channel ends with AmityException.
        messages.getMessages("unknown").build().query().test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    /** [count] messages from bob, on the server only. */
    private fun fromBob(count: Int) = StandIn.server.store.edit {
        val network = network(StandIn.API_KEY)
        val feed = network.messaging.defaultSubChannel(network.channels.getValue(channel.getChannelId()))
        repeat(count) { network.messaging.send(feed, "bob", "text", JsonObject().apply { addProperty("text", "hi $it") }) }
    }

    private fun awaitChannel(condition: (AmityChannel) -> Boolean): AmityChannel =
        AmityChatClient.newChannelRepository().getChannel(channel.getChannelId()).filter(condition).timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun readingAChannelMovesItsReadPosition() {
        val subChannels = AmityChatClient.newSubChannelRepository()
        fromBob(2)
        // Bob's two messages start as unread for alice.
        awaitChannel { it.getMessageCount() == 2 && it.getUnreadCount() == 2 }

        // While alice is reading the default sub-channel, her unread count clears, and new
        // messages stay read.
        subChannels.startReading(channel.getDefaultSubChannelId())
        awaitChannel { it.getUnreadCount() == 0 }
        fromBob(1)
        // Waits for the list to sync the new message before the counts are checked.
        query().use { all -> StandIn.await { all.items.size == 3 } }
        awaitChannel { it.getMessageCount() == 3 && it.getUnreadCount() == 0 }

        // After stopReading, new messages count as unread again, so two more leave 2 unread.
        subChannels.stopReading(channel.getDefaultSubChannelId())
        fromBob(2)
        query().use { all -> StandIn.await { all.items.size == 5 } }
        awaitChannel { it.getMessageCount() == 5 && it.getUnreadCount() == 2 }
    }
}
