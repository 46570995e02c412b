package com.elvivik.socialcloud.sdk.api.chat

import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.core.ExperimentalAmityApi
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import standin.actAs
import standin.startRealtime
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatRealTimeTest {

    private val channels by lazy { AmityChatClient.newChannelRepository() }
    private val messages by lazy { AmityChatClient.newMessageRepository() }
    private lateinit var channelId: String

    @Before
    fun setUp() {
        // Started before setup and login, which open the connection that the topic subscriptions
        // below go through.
        StandIn.server.startRealtime()
        StandIn.setup()
        listOf("bob", "carol").forEach { StandIn.login(it); StandIn.logout() }
        StandIn.login("alice")
        // Bob and carol become members when the channel is created.
        val channel = channels.createChannel(CreationType.COMMUNITY).displayName("live").userIds(listOf("bob", "carol")).build().create().blockingGet()
        channelId = channel.getChannelId()
        subscribe(AmityTopic.CHANNEL(channel))
        // The channel's first sub-channel is fetched so that its topic can be subscribed as well
        // as the channel's.
        subscribe(AmityTopic.SUB_CHANNEL(AmityChatClient.newSubChannelRepository().getSubChannel(channelId).blockingFirst()))
    }

    @After
    fun tearDown() = StandIn.logout()

    /** Subscribes [topic] once the MQTT connection that login opens is up. */
    private fun subscribe(topic: AmityTopic) = StandIn.await(20) {
        // A failed or timed-out subscription counts as false, so the await retries until one
        // succeeds or 20 seconds pass.
        runCatching { AmityCoreClient.subscription(topic).subscribeTopic().blockingAwait(10, TimeUnit.SECONDS) }.getOrDefault(false)
    }

    /**
     * Callers read ids out of the JSON that actAs returns for the request.
     */
    private fun actAs(userId: String, method: String, path: String, vararg fields: Pair<String, Any>) =
        StandIn.server.actAs(StandIn.API_KEY, userId, method, path, JsonObject().apply {
            // Gson turns each value into a JSON tree, so lists and maps nest as arrays and
            // objects.
            fields.forEach { (name, value) -> add(name, com.google.gson.Gson().toJsonTree(value)) }
        })

    /** Bob's text messages [texts], sent from his device; their ids. */
    private fun fromBob(vararg texts: String) = texts.map { text ->
        actAs("bob", "POST", "api/v5/messages", "messageFeedId" to channelId, "dataType" to "text", "data" to mapOf("text" to text))
            .getAsJsonArray("messages")[0].asJsonObject["messageId"].asString
    }

    /**
     * Runs [block] with bob's messages "one" and "two", loaded once before it, so that only events
     * bring their later changes, and their ids.
     */
    @OptIn(ExperimentalAmityApi::class)
    private fun withBobsMessages(block: (Loaded, List<String>) -> Unit) {
        // Bob's messages exist on the server before the loader's first load, so that load brings
        // them in.
        val ids = fromBob("one", "two")
        val loader = messages.getMessages(channelId).build().loader()
        // Subscribing to the result before the first load keeps every emitted list.
        val live = Loaded(loader.getResult().test())
        loader.load().blockingAwait()
        // The condition accepts any message, so this only waits until both messages are present.
        live.awaitAll { true }
        block(live, ids)
        // Cancels the subscriber once the block is done.
        live.messages.cancel()
    }

    /**
     * The loader's result is watched with an RxJava 2 TestSubscriber.
     */
    private class Loaded(val messages: io.reactivex.subscribers.TestSubscriber<List<AmityMessage>>) {
        /**
         * The latest emitted list, or empty before the first emission.
         */
        val items: List<AmityMessage> get() = messages.values().lastOrNull().orEmpty()
        /**
         * Holds only while exactly two messages are present and each of them meets the condition.
         */
        fun awaitAll(condition: (AmityMessage) -> Boolean) = StandIn.await { items.size == 2 && items.all(condition) }
    }

    private fun awaitChannel(condition: (AmityChannel) -> Boolean): AmityChannel =
        channels.getChannel(channelId).filter(condition).timeout(10, TimeUnit.SECONDS).blockingFirst()

    /**
     * The cast throws for any message that is not text.
     */
    private fun text(message: AmityMessage) = (message.getData() as AmityMessage.Data.TEXT).getText()

    @Test
    fun messagesOfOthersAreCreatedEditedAndDeletedHere() {
        withBobsMessages { list, ids ->
            actAs("bob", "PUT", "api/v5/messages/${ids[0]}", "data" to mapOf("text" to "one!"))
            actAs("bob", "DELETE", "api/v5/messages/${ids[1]}")
            // Both the edit and the delete must show; a deleted message is mapped to "deleted"
            // because its text is not checked.
            StandIn.await { list.items.map { if (it.isDeleted()) "deleted" else text(it) }.toSet() == setOf("one!", "deleted") }
        }
        // A fresh paged query; bob's two earlier messages are unread for alice.
        Paged(messages.getMessages(channelId).build().getPagingData().toRx3()).use { list ->
            StandIn.await { list.items.size == 2 }
            awaitChannel { it.getUnreadCount() == 2 }
            fromBob("three", "four")
            // The list is newest first, so bob's two new messages lead it, "four" before "three".
            StandIn.await { list.items.take(2).map(::text) == listOf("four", "three") }
            // Two more messages from bob raise alice's unread count from 2 to 4.
            awaitChannel { it.getUnreadCount() == 4 }
        }
    }

    @Test
    fun flagsOfOthersShowOnMessages() = withBobsMessages { list, ids ->
        ids.forEach { actAs("carol", "POST", "api/v5/messages/$it/flags", "reason" to "spam") }
        // Carol flags each message once, so each flag count reaches 1 through events alone.
        list.awaitAll { it.getFlagCount() == 1 }
        ids.forEach { actAs("carol", "DELETE", "api/v5/messages/$it/flags") }
        list.awaitAll { it.getFlagCount() == 0 }
    }

    @Test
    fun reactionsOfOthersShowOnMessagesAndMineStay() = withBobsMessages { list, ids ->
        ids.forEach { AmityCoreClient.newReactionRepository().addReaction(AmityReactionReferenceType.MESSAGE, it, "love").blockingAwait() }
        ids.forEach { actAs("carol", "POST", "api/v2/reactions", "referenceType" to "message", "referenceId" to it, "reactionName" to "like") }
        list.awaitAll { it.getReactionCount() == 2 && it.getReactionMap()["like"] == 1 && it.getMyReactions() == listOf("love") }
        ids.forEach { actAs("carol", "DELETE", "api/v2/reactions?referenceType=message&referenceId=$it&reactionName=like") }
        // Once carol's "like" is removed, the count drops to 1 and alice's own "love" remains.
        list.awaitAll { it.getReactionCount() == 1 && it.getMyReactions() == listOf("love") }
    }

    @Test
    fun moderationShowsOnMembersAndChannel() {
        val path = "api/v3/channels/$channelId"
        val userIds = listOf("bob", "carol")
        // Loads the member list once, until alice, bob and carol are in it, before single members
        // are observed.
        Paged(channels.membership(channelId).getMembers().build().query()).use { all -> StandIn.await { all.items.size == 3 } }
        // test() keeps each member's Flowable subscribed, and awaitMembers reads the latest value
        // of each.
        val members = userIds.map { channels.membership(channelId).getMember(it).test() }
        fun awaitMembers(condition: (com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember) -> Boolean) =
            StandIn.await { members.all { it.values().lastOrNull()?.let(condition) == true } }

        actAs("alice", "POST", "$path/users/roles", "role" to "helper", "userIds" to userIds)
        awaitMembers { "helper" in it.getRoles() }
        // Role removal passes the role and the user ids as query parameters of the DELETE.
        actAs("alice", "DELETE", "$path/users/roles?role=helper&userIds[]=bob&userIds[]=carol")
        awaitMembers { "helper" !in it.getRoles() }
        // Mute, ban and unban must each reach both member Flowables before the next step is taken.
        actAs("alice", "PUT", "$path/users/mute", "mutePeriod" to 60_000, "userIds" to userIds)
        awaitMembers { it.isMuted() }
        actAs("alice", "PUT", "$path/users/ban", "userIds" to userIds)
        awaitMembers { it.isBanned() }
        actAs("alice", "PUT", "$path/users/unban", "userIds" to userIds)
        awaitMembers { !it.isBanned() }
        // Muting the whole channel must show on the channel object.
        actAs("alice", "PUT", "$path/mute", "mutePeriod" to 60_000)
        awaitChannel { it.isMuted() }
    }

    @Test
    fun pinsOfOthersShowOnTheChannel() {
        val ids = fromBob("one", "two")
        // Each pin replaces the one before, so after each, the channel's pinned message is that
        // message.
        ids.forEach {
            actAs("bob", "POST", "api/v5/messages/$it/pin")
            awaitChannel { channel -> channel.getPinnedMessage()?.getMessageId() == it }
        }
        // Unpinning the message that is pinned now leaves the channel with none.
        actAs("bob", "DELETE", "api/v5/messages/${ids[1]}/pin")
        awaitChannel { it.getPinnedMessage() == null }
    }

    @Test
    fun subChannelsOfOthersShowInTheList() {
        val subChannels = AmityChatClient.newSubChannelRepository()
        // Creates a sub-channel as bob and returns its id from the response.
        fun create(name: String) = actAs("bob", "POST", "api/v5/message-feeds/channel/$channelId", "name" to name)
            .getAsJsonArray("messageFeeds")[0].asJsonObject["messageFeedId"].asString
        val ids = listOf("a", "b").map(::create)
        // Excluding the main sub-channel leaves only the ones created in this test.
        Paged(subChannels.getSubChannels().channelId(channelId).excludeMainSubChannel(true).build().query()).use { list ->
            fun names() = list.items.map { it.getDisplayName() }.toSet()
            StandIn.await { names() == setOf("a", "b") }
            actAs("bob", "PUT", "api/v5/message-feeds/${ids[0]}", "name" to "a2")
            actAs("bob", "DELETE", "api/v5/message-feeds/${ids[1]}")
            // After the rename and the delete, only "a2" remains.
            StandIn.await { names() == setOf("a2") }
            // Sub-channels created after the list opened must still join it.
            listOf("c", "d").forEach(::create)
            StandIn.await { names() == setOf("a2", "c", "d") }
        }
    }

    @Test
    fun readPositionsShowOnMessagesAndOnlyMineOnTheChannel() = withBobsMessages { list, _ ->
        awaitChannel { it.getUnreadCount() == 2 }
        // Marks the channel read up to segment 2 for the given user.
        fun read(userId: String) = actAs(userId, "POST", "api/v3/channels/seen",
            "channels" to JsonArray().apply { add(JsonObject().apply { addProperty("channelId", channelId); addProperty("readToSegment", 2) }) })

        read("carol")
        // Each message's read count reaches 2 after carol reads, and 3 after alice does.
        list.awaitAll { it.getReadCount() == 2 }
        // Carol's read leaves alice's own unread count at 2.
        assertEquals(2, channels.getChannel(channelId).blockingFirst().getUnreadCount())
        read("alice")
        list.awaitAll { it.getReadCount() == 3 }
        // Only alice's own read clears her unread count.
        awaitChannel { it.getUnreadCount() == 0 }
    }
}
