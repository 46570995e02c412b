/*
 * Exercises the reaction repository on messages, posts and comments: adding, removing, refusing
 * bad input and listing in pages. setUp registers "bob" by logging him in and out, then logs in as
 * "alice", creates a community channel with bob, sends one message and creates one post, and keeps
 * their ids in messageId and postId. Some tests write reactions straight into the server's store
 * to add reactions by other users, or ones the client never sent. Paged lists are opened in use
 * blocks, so each is closed once its wait is over.
 */
package com.elvivik.socialcloud.sdk.api.core

import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.chat.AmityChatClient
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.api.chat.message.reaction.AmityMessageReactionQuery
import com.elvivik.socialcloud.sdk.api.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.api.social.post.reaction.AmityPostReactionQuery
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType.COMMENT
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType.MESSAGE
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType.POST
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Reaction
import standin.addCommunityCategory
import standin.now
import standin.reactions
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReactionTest {

    /**
     * Built on first use inside a test, which comes after setUp has run setup and login.
     */
    private val reactions by lazy { AmityCoreClient.newReactionRepository() }
    private lateinit var messageId: String
    private lateinit var postId: String

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("bob")
        // Logging bob in once makes him a known user before alice's channel lists him as a member.
        StandIn.logout()
        StandIn.login("alice")
        val channel = AmityChatClient.newChannelRepository().createChannel(CreationType.COMMUNITY).displayName("chat")
            .userIds(listOf("bob")).build().create().blockingGet()
        val messages = AmityChatClient.newMessageRepository()
        messages.createMessage(channel.getChannelId()).with().text("hi").build().send().blockingAwait()
        // Reads the id back from the paged message list, waiting until the sent message appears
        // there.
        messageId = Paged(messages.getMessages(channel.getChannelId()).build().getPagingData().toRx3())
            .use { list -> StandIn.await { list.items.isNotEmpty() }; list.items.first().getMessageId() }
        postId = AmitySocialClient.newPostRepository().createPost().targetMe().text("hello").build().post().blockingGet().getPostId()
    }

    @After
    fun tearDown() = StandIn.logout()

    @Test
    fun addsAndRemovesReactionsOnMessagesAndPosts() {
        // Alice's "wow" goes straight into the store, so the client learns of it only from the
        // post data the server returns, not from addReaction.
        StandIn.server.store.edit { network(StandIn.API_KEY).reactions += Reaction("post", postId, "wow", "alice", now()) }
        val message = AmityChatClient.newMessageRepository().getMessage(messageId)
        val post = AmitySocialClient.newPostRepository().getPost(postId)
        listOf("like", "love").forEach {
            reactions.addReaction(MESSAGE, messageId, it).blockingAwait()
            reactions.addReaction(POST, postId, it).blockingAwait()
        }
        // Adding "like" to the post a second time is a duplicate; the settled count of 3 (wow,
        // like, love) below shows that it is not counted twice.
        reactions.addReaction(POST, postId, "like").blockingAwait()

        // Live events of these reactions may land before or after each answer: wait for the state both settle on.
        fun <T : Any> io.reactivex.rxjava3.core.Flowable<T>.settles(condition: (T) -> Boolean) = filter(condition).timeout(10, TimeUnit.SECONDS).blockingFirst()
        val reacted = message.settles { it.getReactionCount() == 2 && it.getMyReactions().toSet() == setOf("like", "love") }
        // One reaction per name on the message: like 1, love 1.
        assertEquals(mapOf("like" to 1, "love" to 1), reacted.getReactionMap().toMap())
        post.settles { it.getReactionCount() == 3 && it.getMyReactions().toSet() == setOf("wow", "like", "love") }

        reactions.removeReaction(MESSAGE, messageId, "love").blockingAwait()
        reactions.removeReaction(POST, postId, "like").blockingAwait()
        message.settles { it.getReactionCount() == 1 && it.getMyReactions() == listOf("like") }
        // After "like" is removed, the post keeps wow and love, so the count is 2.
        val removed = post.settles { it.getReactionCount() == 2 && it.getMyReactions().size == 2 }
        assertEquals(mapOf("love" to 1, "wow" to 1) to setOf("love", "wow"), removed.getReactionMap().toMap() to removed.getMyReactions().toSet())
    }

    @Test
    fun addsAndRemovesReactionsOnComments() {
        val comments = AmitySocialClient.newCommentRepository()
        val commentId = comments.createComment().post(postId).text("nice").build().send().blockingGet().getCommentId()
        listOf("like", "love").forEach { reactions.addReaction(COMMENT, commentId, it).blockingAwait() }
        val comment = comments.getComment(commentId)

        // Filtering on the count waits past emissions made before both reactions were applied.
        assertEquals(mapOf("like" to 1, "love" to 1), comment.filter { it.getReactionCount() == 2 }.timeout(10, TimeUnit.SECONDS).blockingFirst().getReactionMap().toMap())
        reactions.removeReaction(COMMENT, commentId, "like").blockingAwait()
        assertEquals(mapOf("love" to 1), comment.filter { it.getReactionCount() == 1 }.timeout(10, TimeUnit.SECONDS).blockingFirst().getReactionMap().toMap())
    }

    @Test
    fun refusesABlankNameAndAMissingReference() {
        // A blank name throws at the call itself, whereas the missing reference below fails
        // through the returned Completable.
        assertThrows(IllegalArgumentException::class.java) { reactions.addReaction(POST, postId, " ") }
        reactions.addReaction(MESSAGE, "missing", "like").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun listsReactionsPagedOnMessagesAndPosts() {
        StandIn.server.store.edit {
            val network = network(StandIn.API_KEY)
            // Twenty reactions by bob, named r0 to r19, go straight into the store; with alice's
            // "like" the message has 21.
            repeat(20) { network.reactions += Reaction("message", messageId, "r$it", "bob", now()) }
        }
        reactions.addReaction(MESSAGE, messageId, "like").blockingAwait()
        listOf("like", "love").forEach { reactions.addReaction(POST, postId, it).blockingAwait() }

        Paged(AmityMessageReactionQuery.Builder(messageId).build().query()).use { list ->
            StandIn.await { list.items.size >= 15 }
            StandIn.await { list.scrollToEnds(); list.items.size == 21 }
            // Alice's "like", added last, comes first, so the list runs newest first.
            assertEquals("like" to "alice", list.items.first().let { it.getReactionName() to it.getCreator()?.getUserId() })
        }
        // reactionName narrows the post's list to "love" alone.
        Paged(AmityPostReactionQuery.Builder(postId).reactionName("love").build().query()).use { list ->
            StandIn.await { list.items.map { it.getReactionName() } == listOf("love") }
        }
        Paged(reactions.getReactions(POST, postId)).use { list ->
            StandIn.await { list.items.map { it.getReactionName() } == listOf("love", "like") }
        }
    }

    @Test
    fun listsOpenedAgainShowWhatWasAddedInBetween() {
        val communities = AmitySocialClient.newCommunityRepository()
        // A random UUID suffix keeps each category name unique, so awaitNewest matches only a
        // category made in this run.
        val (first, second) = listOf(1, 2).map { "category $it ${java.util.UUID.randomUUID()}" }
        // Opens a fresh category list sorted LAST_CREATED and waits until its first item has the
        // given name.
        fun awaitNewest(name: String) = Paged(communities.getCategories().sortBy(AmityCommunityCategorySortOption.LAST_CREATED).build().getPagingData().toRx3())
            .use { list -> StandIn.await { list.items.firstOrNull()?.getName() == name } }
        reactions.addReaction(POST, postId, "like").blockingAwait()
        StandIn.server.store.addCommunityCategory(StandIn.API_KEY, first)
        Paged(reactions.getReactions(POST, postId)).use { list -> StandIn.await { list.items.size == 1 } }
        awaitNewest(first)

        StandIn.server.store.edit { network(StandIn.API_KEY).reactions += Reaction("post", postId, "wow", "bob", now()) }
        StandIn.server.store.addCommunityCategory(StandIn.API_KEY, second)

        Paged(reactions.getReactions(POST, postId)).use { list -> StandIn.await { list.items.size == 2 } }
        awaitNewest(second)
    }
}
