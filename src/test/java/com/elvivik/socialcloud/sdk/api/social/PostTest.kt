/*
 * Tests the post repository as a user with a random id. It covers creating text, image, file,
 * video, live-stream, event and poll posts; polls; edits and deletes; community review and flags;
 * the global, ranked and for-you feeds; hashtag and semantic search; and comment counts kept on
 * feed posts. Feeds are wrapped in Paged and awaited by size or content, and live single posts are
 * filtered until they reach the expected state. Some tests change server settings and user
 * relations directly through StandIn.server.store under StandIn.API_KEY.
 */
package com.elvivik.socialcloud.sdk.api.social

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.upload
import com.elvivik.socialcloud.sdk.uploadImage
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.community.update.AmityCommunityPostSettings
import com.elvivik.socialcloud.sdk.social.data.post.engine.CreateTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.DeleteTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.PostCommentCountEngine
import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PostTest {

    private val posts by lazy { AmitySocialClient.newPostRepository() }
    private lateinit var me: String

    @Before
    fun setUp() {
        StandIn.setup()
        me = "poster-" + UUID.randomUUID().toString().take(8)
        StandIn.login(me)
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * A non-null communityId posts the text to that community, and null posts to the user's own
     * feed.
     */
    private fun text(text: String, communityId: String? = null): AmityPost =
        (communityId?.let { posts.createPost().targetCommunity(it) } ?: posts.createPost().targetMe())
            .text(text).build().post().blockingGet()

    private fun <T : Any> Paged<T>.awaitSize(size: Int): List<T> {
        StandIn.await { items.size == size }
        return items
    }

    @Test
    fun createsTextImageAndCommunityPostsOnTheirFeeds() {
        // A random id is used as the community target, and no community with that id is created in
        // this test.
        val community = UUID.randomUUID().toString()
        val hello = posts.createPost().targetMe().text("hello").mentionUsers(listOf(me)).build().post().blockingGet()
        val pictures = posts.createPost().targetMe().image(uploadImage("a.png"), uploadImage("b.png")).text("two pictures").build().post().blockingGet()
        text("in a community", community)
        text("again in a community", community)

        // A plain text post holds its text, with null as the second field of Data.TEXT.
        assertEquals(AmityPost.Data.TEXT("hello", null), hello.getData())
        assertEquals(listOf(me), hello.getMentionedUserIds())
        // An image post holds one IMAGE child per uploaded image.
        assertEquals(listOf(AmityPost.DataType.IMAGE, AmityPost.DataType.IMAGE), pictures.getChildren().map { it.getDataType() })
        // Each uploaded test image reports a width of 2.
        assertEquals(listOf(2, 2), pictures.getChildren().map { (it.getData() as AmityPost.Data.IMAGE).image!!.getWidth() })
        assertEquals(me, pictures.getCreator()!!.getUserId())
        // The user feed shows only the user's own two posts, newest first, so the community posts
        // are left out.
        Paged(posts.getUserFeed(me)).use { feed ->
            assertEquals(listOf("two pictures", "hello"), feed.awaitSize(2).map { (it.getData() as AmityPost.Data.TEXT).text })
            text("newest")
            // A post made while the feed is open must show up on it, bringing it to three items.
            StandIn.await { feed.items.size == 3 && feed.items.any { (it.getData() as AmityPost.Data.TEXT).text == "newest" } }
        }
        Paged(posts.getCommunityFeed(community)).use { feed ->
            assertEquals(setOf(community), feed.awaitSize(2).map { it.getCommunityId() }.toSet())
        }
        assertThrows(IllegalArgumentException::class.java) { text(" ") }
    }

    @Test
    fun createsFileVideoAndCustomPosts() {
        val files = AmityCoreClient.newFileRepository()
        // Each file is uploaded through the file repository, and the post gets one FILE child per
        // file, in the order given.
        val notes = posts.createPost().targetMe().file(upload("a.txt", "a".toByteArray(), files::uploadFile), upload("b.txt", "b".toByteArray(), files::uploadFile))
            .text("notes").build().post().blockingGet()
        // A 4,000-byte upload goes through uploadVideo, and the post gets a single VIDEO child
        // with a non-empty url.
        val clip = posts.createPost().targetMe().video(upload("c.mp4", ByteArray(4_000) { 1 }) { files.uploadVideo(it) }).build().post().blockingGet()
        val stream = posts.createPost().targetMe().liveStream("stream-1").text("live").build().post().blockingGet()
        val event = posts.createPost().targetMe().event("event-1").title("Party").text("come").build().post().blockingGet()

        assertEquals(listOf("a.txt", "b.txt"), notes.getChildren().map { (it.getData() as AmityPost.Data.FILE).file!!.getFileName() })
        assertEquals(AmityPost.DataType.VIDEO, clip.getChildren().single().getDataType())
        assertTrue((clip.getChildren().single().getData() as AmityPost.Data.VIDEO).video!!.url!!.isNotEmpty())
        assertEquals(AmityPost.Data.LIVE_STREAM("stream-1"), stream.getData())
        assertEquals(AmityPost.Data.EVENT("event-1", "Party", "come"), event.getData())
        // The data type filter keeps only the file and video posts, so the text, live-stream and
        // event posts are left out.
        Paged(posts.getUserFeed(me, dataTypes = listOf(AmityPost.DataType.FILE, AmityPost.DataType.VIDEO))).use { feed ->
            assertEquals(setOf(notes.getPostId(), clip.getPostId()), feed.awaitSize(2).map { it.getPostId() }.toSet())
        }
    }

    @Test
    fun postsVotesAndClosesPolls() {
        // createPoll returns the poll id, which the post then refers to. The second poll passes
        // MULTIPLE so that it can take two answers.
        val pollId = posts.createPoll("Tea or coffee?", listOf("tea", "coffee")).blockingGet()
        val post = posts.createPost().targetMe().poll(pollId).text("Tea or coffee?").build().post().blockingGet()
        val poll = (post.getData() as AmityPost.Data.POLL).poll!!
        val multiple = posts.createPoll("Which days?", listOf("mon", "tue", "wed"), AmityPoll.AnswerType.MULTIPLE).blockingGet()

        // The first poll gets a vote for its second answer, and the multiple-answer poll gets
        // votes for its first two answers.
        posts.votePoll(pollId, listOf(poll.answers[1].id)).blockingAwait()
        posts.votePoll(multiple, posts.getPoll(multiple).blockingFirst().answers.take(2).map { it.id }).blockingAwait()
        posts.closePoll(pollId).blockingAwait()

        val closed = posts.getPoll(pollId).filter { it.status == AmityPoll.Status.CLOSED }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        // The closed poll counts 0 and 1 votes, and the user is marked as having voted for the
        // second answer.
        assertEquals(listOf(0, 1), closed.answers.map { it.voteCount })
        assertTrue(closed.isVoted && closed.answers[1].isVotedByUser)
        // The multiple-answer poll counts 1, 1 and 0 votes across its three answers.
        assertEquals(listOf(1, 1, 0), posts.getPoll(multiple).filter { it.isVoted }.timeout(10, TimeUnit.SECONDS).blockingFirst().answers.map { it.voteCount })
        // Voting on a closed poll fails with AmityException.
        posts.votePoll(pollId, listOf(poll.answers[0].id)).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun getsEditsAndDeletesAPost() {
        val first = text("first")
        val second = text("second")
        // The live observable is taken before the edit, so the filter on isEdited catches the
        // edited emission.
        val live = posts.getPost(first.getPostId())

        // The edit replaces both the text and the hashtag list, and apply must finish before the
        // edited state is read.
        posts.editPost(first.getPostId()).text("first, edited").hashtags(listOf("news")).build().apply().blockingAwait()
        val edited = live.filter { it.isEdited() }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        posts.softDeletePost(second.getPostId()).blockingAwait()
        posts.hardDeletePost(first.getPostId()).blockingAwait()

        assertEquals(AmityPost.Data.TEXT("first, edited", null), edited.getData())
        assertEquals(listOf("news"), edited.getHashtags())
        // The soft-deleted post is still readable with isDeleted, while the hard-deleted one makes
        // getPost fail.
        assertTrue(posts.getPost(second.getPostId()).filter { it.isDeleted() }.timeout(10, TimeUnit.SECONDS).blockingFirst().isDeleted())
        posts.getPost(first.getPostId()).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun reviewsAndFlagsCommunityPosts() {
        val communities = AmitySocialClient.newCommunityRepository()
        // With this post setting, new community posts go to the REVIEWING feed instead of being
        // published.
        val community = communities.createCommunity("reviewed").isPublic(true).postSettings(AmityCommunityPostSettings.ADMIN_REVIEW_POST_REQUIRED)
            .build().create().blockingGet().getCommunityId()
        val approved = text("approve me", community)
        val declined = text("decline me", community)
        // Both posts have to reach review before they can be approved or declined.
        Paged(posts.getCommunityFeed(community, AmityFeedType.REVIEWING)).use { it.awaitSize(2) }

        posts.approvePost(approved.getPostId()).blockingAwait()
        posts.declinePost(declined.getPostId()).blockingAwait()
        posts.flagPost(approved.getPostId()).blockingAwait()

        // Only the approved post is published, and it carries the single flag added above.
        Paged(posts.getCommunityFeed(community)).use { feed ->
            val published = feed.awaitSize(1).single()
            assertEquals(approved.getPostId(), published.getPostId())
            assertEquals(1, published.getFlagCount())
        }
        Paged(posts.getCommunityFeed(community, AmityFeedType.DECLINED)).use { assertEquals(declined.getPostId(), it.awaitSize(1).single().getPostId()) }
        // The community's post count settles at 1, so the declined post does not count.
        communities.getCommunity(community).filter { it.getPostCount() == 1 }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        posts.unflagPost(approved.getPostId()).blockingAwait()
        assertEquals(0, posts.getPost(approved.getPostId()).filter { it.getFlagCount() == 0 }.timeout(10, TimeUnit.SECONDS).blockingFirst().getFlagCount())
        // A declined post cannot be approved later, and the attempt fails with AmityException.
        posts.approvePost(declined.getPostId()).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun listsGlobalRankedAndForYouFeeds() {
        // The current user makes two posts. A second user makes two more and turns the for-you
        // feed on, and the store then records an accepted relation between the current user and
        // the other user.
        val mine = listOf(text("one"), text("two")).map { it.getPostId() }
        val others = "other-" + UUID.randomUUID().toString().take(8)
        StandIn.logout()
        StandIn.login(others)
        val theirs = listOf(text("three"), text("four")).map { it.getPostId() }
        StandIn.server.store.edit { settings(StandIn.API_KEY).forYouFeedEnabled = true }
        StandIn.logout()
        StandIn.login(me)
        StandIn.server.store.edit { network(StandIn.API_KEY).relations.set(me, others, "accepted") }

        // Other posts may also be on the global feeds, so only the presence of all four ids is
        // checked.
        Paged(posts.getGlobalFeed()).use { feed -> StandIn.await { feed.items.map { it.getPostId() }.containsAll(mine + theirs) } }
        Paged(posts.getCustomRankingGlobalFeed()).use { feed -> StandIn.await { feed.items.map { it.getPostId() }.containsAll(mine + theirs) } }
        // The for-you feed must hold the other user's posts.
        Paged(posts.getForYouFeed()).use { feed -> StandIn.await { feed.items.map { it.getPostId() }.containsAll(theirs) } }
        // The for-you setting is turned back off, which happens only if the waits above succeed.
        StandIn.server.store.edit { settings(StandIn.API_KEY).forYouFeedEnabled = false }
    }

    @Test
    fun searchesPostsByHashtagAndMeaning() {
        // Random tag and word values keep the search results limited to this test's posts.
        val tag = "t" + UUID.randomUUID().toString().take(8)
        val word = "w" + UUID.randomUUID().toString().take(8)
        val tagged = posts.createPost().targetMe().text("about #$tag").build().post().blockingGet()
        val listed = posts.createPost().targetMe().text("listed").build().post().blockingGet()
        // One post carries the tag in its text and the other only through an edited hashtag list,
        // and both must be found.
        posts.editPost(listed.getPostId()).hashtags(listOf(tag)).build().apply().blockingAwait()
        text("$word $word match")
        text("$word once")
        text("nothing here")

        Paged(posts.searchPostsByHashtag(listOf(tag))).use { found ->
            assertEquals(setOf(tagged.getPostId(), listed.getPostId()), found.awaitSize(2).map { it.getPostId() }.toSet())
        }
        Paged(posts.semanticSearchPosts(word)).use { found ->
            assertEquals(listOf("$word $word match", "$word once"), found.awaitSize(2).map { (it.getData() as AmityPost.Data.TEXT).text })
        }
    }

    @Test
    fun keepsCommentCountsOfFeedPosts() {
        val ids = listOf(text("commented"), text("commented too")).map { it.getPostId() }
        Paged(posts.getUserFeed(me)).use { feed ->
            fun counts() = feed.items.associate { it.getPostId() to it.getCommentCount() }
            // Both posts start at 0 before any task is queued.
            StandIn.await { counts() == ids.associateWith { 0 } }

            // One change at a time, each seen on the feed before the next.
            PostCommentCountEngine.queueCommentChangeTask(CreateTask(ids[0], "c1", DateTime.now().plusSeconds(1)))
            StandIn.await { counts() == mapOf(ids[0] to 1, ids[1] to 0) }
            PostCommentCountEngine.queueCommentChangeTask(CreateTask(ids[1], "c2", DateTime.now().plusSeconds(1)))
            StandIn.await { counts() == mapOf(ids[0] to 1, ids[1] to 1) }
            // A DeleteTask for comment c1 brings the first post's count back to 0 and leaves the
            // second at 1.
            PostCommentCountEngine.queueCommentChangeTask(DeleteTask(ids[0], "c1"))
            StandIn.await { counts() == mapOf(ids[0] to 0, ids[1] to 1) }
        }
    }
}
