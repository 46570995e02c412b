/*
 * Exercises the comment repository against posts created in each test: a fresh user is logged in
 * through StandIn, and the tests then create, edit, delete, query, flag and review comments
 * through blocking RxJava calls. Results that change over time are read in two ways. Either a live
 * observable is filtered until the expected state shows, with a ten-second timeout, or a query is
 * wrapped in Paged and its item list is awaited. StandIn.setup has to run before the login in
 * setUp, and tearDown logs the user out after every test.
 */
package com.elvivik.socialcloud.sdk.api.social

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.social.comment.flag.AmityCommentFlagger
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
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
class CommentTest {

    /**
     * Both repositories are built lazily, on first use inside a test, so they are created only
     * after setUp has run StandIn.setup and logged the user in.
     */
    private val posts by lazy { AmitySocialClient.newPostRepository() }
    private val comments by lazy { AmitySocialClient.newCommentRepository() }
    private lateinit var me: String

    @Before
    fun setUp() {
        StandIn.setup()
        // Eight characters of a random UUID keep the user id distinct per test, and the creator
        // check below compares against this value.
        me = "commenter-" + UUID.randomUUID().toString().take(8)
        StandIn.login(me)
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * A non-null communityId targets that community, while null posts to the user's own feed; the
     * Single is blocked on so the created post is returned.
     */
    private fun post(communityId: String? = null): AmityPost =
        (communityId?.let { posts.createPost().targetCommunity(it) } ?: posts.createPost().targetMe())
            .text("a post").build().post().blockingGet()

    /**
     * With parentId null the comment is top level; a comment id makes it a reply to that comment.
     */
    private fun comment(postId: String, text: String, parentId: String? = null): AmityComment =
        comments.createComment().post(postId).parentId(parentId).text(text).build().send().blockingGet()

    /**
     * The list is returned only after StandIn.await has accepted the exact size, so awaitSize(0)
     * also serves to wait for a list to empty.
     */
    private fun <T : Any> Paged<T>.awaitSize(size: Int): List<T> {
        StandIn.await { items.size == size }
        return items
    }

    @Test
    fun createsCommentsAndRepliesWithMentionsAndCountsThemOnThePost() {
        val post = post()
        val first = comments.createComment().post(post.getPostId()).text("hello @bob").mentionUsers(listOf("bob")).build().send().blockingGet()
        val second = comment(post.getPostId(), "second")
        val reply = comment(post.getPostId(), "a reply", first.getCommentId())

        assertEquals(listOf("hello @bob", "second", "a reply"), listOf(first, second, reply).map { it.getText() })
        assertEquals(listOf("bob"), first.getMentionedUserIds())
        assertEquals(first.getCommentId(), reply.getParentId())
        assertEquals(me, second.getCreator()?.getUserId())
        // The expected count of 3 takes in the reply as well as the two top-level comments, and it
        // is polled because the post's count may update after the sends return.
        StandIn.await { posts.getPost(post.getPostId()).blockingFirst().getCommentCount() == 3 }

        // Empty text must surface as IllegalArgumentException from the helper, whereas an unknown
        // post id is reported as an AmityException through the Single's error path.
        assertThrows(IllegalArgumentException::class.java) { comment(post.getPostId(), "") }
        comments.createComment().post("no-such-post").text("lost").build().send().test()
            .awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun editsAndDeletesCommentsSeenAsLiveObjects() {
        val post = post()
        val kept = comment(post.getPostId(), "first draft")
        val removed = comment(post.getPostId(), "to remove")
        // The live observable is taken before the edit, and the filter waits for isEdited, so an
        // earlier emission that still holds the old text is skipped.
        val live = comments.getComment(kept.getCommentId())

        comments.editComment(kept.getCommentId(), "final").blockingAwait()
        assertEquals("final", live.filter { it.isEdited() }.timeout(10, TimeUnit.SECONDS).blockingFirst().getText())

        comments.softDeleteComment(removed.getCommentId()).blockingAwait()
        // A soft-deleted comment can still be read and carries isDeleted, while the hard-deleted
        // one below makes getComment fail with AmityException.
        assertEquals(true, comments.getComment(removed.getCommentId()).filter { it.isDeleted() }.timeout(10, TimeUnit.SECONDS).blockingFirst().isDeleted())
        comments.hardDeleteComment(kept.getCommentId()).blockingAwait()
        comments.getComment(kept.getCommentId()).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
        // The count falls from 2 to 0, so the soft-deleted comment stops counting as well as the
        // hard-deleted one.
        StandIn.await { posts.getPost(post.getPostId()).blockingFirst().getCommentCount() == 0 }
    }

    @Test
    fun queriesCommentsByPostParentAndSortAndTheLatest() {
        val post = post()
        val texts = (1..5).map { "comment $it" }
        // All five comments are created before first() picks "comment 1", the oldest, as the
        // parent of the two replies.
        val first = texts.map { comment(post.getPostId(), it) }.first()
        listOf("reply 1", "reply 2").forEach { comment(post.getPostId(), it, first.getCommentId()) }

        // FIRST_CREATED gives creation order. Because exactly the five top-level texts are
        // expected, the replies are not part of a query without parentId.
        Paged(comments.getComments(post.getPostId()).sortBy(AmityCommentSortOption.FIRST_CREATED).build().query()).use {
            assertEquals(texts, it.awaitSize(5).map { c -> c.getText() })
        }
        // With no sort option the same five come newest first, so "comment 5" leads.
        Paged(comments.getComments(post.getPostId()).build().query()).use {
            assertEquals(texts.reversed(), it.awaitSize(5).map { c -> c.getText() })
        }
        Paged(comments.getComments(post.getPostId()).parentId(first.getCommentId()).build().query()).use {
            // The replies are compared as a set, so their order is not part of the check.
            assertEquals(setOf("reply 1", "reply 2"), it.awaitSize(2).map { c -> c.getText() }.toSet())
        }
        // At post level the latest comment is "comment 5" even though the replies were created
        // after it; passing the parent id narrows it to the newest reply.
        assertEquals("comment 5", comments.getLatestComment(post.getPostId()).timeout(10, TimeUnit.SECONDS).blockingFirst().getText())
        assertEquals("reply 2", comments.getLatestComment(post.getPostId(), first.getCommentId()).timeout(10, TimeUnit.SECONDS).blockingFirst().getText())
    }

    @Test
    fun flagsAndUnflagsComments() {
        val post = post()
        val one = comment(post.getPostId(), "one")
        val two = comment(post.getPostId(), "two")

        // The flagger object and the repository's flagComment are two paths to the same result,
        // and each leaves its comment with a flag count of 1.
        AmityCommentFlagger(one.getCommentId()).flag().blockingAwait()
        comments.flagComment(two.getCommentId()).blockingAwait()
        assertEquals(1, comments.getComment(one.getCommentId()).filter { it.getFlagCount() == 1 }.timeout(10, TimeUnit.SECONDS).blockingFirst().getFlagCount())
        assertEquals(1, comments.getComment(two.getCommentId()).filter { it.getFlagCount() == 1 }.timeout(10, TimeUnit.SECONDS).blockingFirst().getFlagCount())

        AmityCommentFlagger(one.getCommentId()).unflag().blockingAwait()
        assertEquals(0, comments.getComment(one.getCommentId()).filter { it.getFlagCount() == 0 }.timeout(10, TimeUnit.SECONDS).blockingFirst().getFlagCount())
        // A blank id is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { comments.flagComment(" ").blockingAwait() }
    }

    @Test
    fun reviewsPendingCommentsOfACommunity() {
        val communities = AmitySocialClient.newCommunityRepository()
        val community = communities.createCommunity("reviewed").isPublic(true).build().create().blockingGet().getCommunityId()
        // Comment review is switched on by an update after creation, and the returned community
        // must report it enabled before any comment is made.
        assertTrue(communities.updateCommunity(community, needApprovalOnCommentCreation = true).blockingGet().isCommentReviewEnabled())
        val post = post(community)
        val approved = comment(post.getPostId(), "approve me")
        val declined = comment(post.getPostId(), "decline me")
        // In a community with comment review, a new comment starts in the PENDING state.
        assertEquals(AmityCommentApprovalStatus.PENDING, approved.approvalStatus)

        Paged(comments.getCommentReviewQueue(community).post(post.getPostId()).build().query()).use { queue ->
            assertEquals(setOf("approve me", "decline me"), queue.awaitSize(2).map { it.getText() }.toSet())
            // A review queue starting two days ahead is only checked to reach its end; its items
            // are not asserted.
            Paged(comments.getCommentReviewQueue(community).post(post.getPostId()).startDate(DateTime.now().plusDays(2)).build().query()).use { later ->
                StandIn.await { later.fetchedToEnd }
            }
            // Each decision removes that comment from the open queue: two pending, then one after
            // approval, then none after the decline.
            comments.approveComment(approved.getCommentId()).blockingAwait()
            assertEquals("decline me", queue.awaitSize(1).single().getText())
            comments.declineComment(declined.getCommentId(), "off topic").blockingAwait()
            queue.awaitSize(0)
        }
        Paged(comments.getComments(post.getPostId()).build().query()).use {
            // Only the approved comment is listed on the post, and the declined one is left out.
            assertEquals(listOf(approved.getCommentId()), it.awaitSize(1).map { c -> c.getCommentId() })
        }
        // Once declined, a comment can no longer be approved, and the attempt ends in
        // AmityException.
        comments.approveComment(declined.getCommentId()).test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }
}
