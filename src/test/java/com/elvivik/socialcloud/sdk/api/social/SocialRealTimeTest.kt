/*
 * Runs alice's client against the StandIn server with realtime started and checks that live
 * communities, posts, comments, reactions, flags and stories pick up changes made by other users.
 * Each test creates objects as alice and subscribes to their topics. Bob or carol then changes
 * them through server paths via actAs, and StandIn.await polls until the latest emitted value
 * matches. Setup order matters: realtime is started before StandIn.setup, and bob and carol each
 * log in and out once before alice logs in, so each has had a session before the tests act as
 * them.
 */
package com.elvivik.socialcloud.sdk.api.social

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.story.AmityStory
import com.elvivik.socialcloud.sdk.social.data.story.StoryRepository
import com.elvivik.socialcloud.sdk.social.data.storytarget.StoryTargetRepository
import com.syvavia.ekosdk.internal.usecase.analytics.MarkStoryAsViewedUseCase
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.actAs
import standin.addStory
import standin.startRealtime
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SocialRealTimeTest {

    private val communities by lazy { AmitySocialClient.newCommunityRepository() }
    private val posts by lazy { AmitySocialClient.newPostRepository() }
    private val comments by lazy { AmitySocialClient.newCommentRepository() }

    @Before
    fun setUp() {
        StandIn.server.startRealtime()
        StandIn.setup()
        // One login and logout each for bob and carol, so alice is the user still logged in when a
        // test starts.
        listOf("bob", "carol").forEach { StandIn.login(it); StandIn.logout() }
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Sends one request to the StandIn server on behalf of userId under the shared API key;
     * callers such as bobComments read the returned JSON for new ids.
     */
    private fun actAs(userId: String, method: String, path: String, body: JsonObject? = null) =
        StandIn.server.actAs(StandIn.API_KEY, userId, method, path, body)

    /**
     * Nested JsonObjects are added as children and every other value is stored as its toString
     * string, so json("data" to json("text" to "hi")) gives {"data":{"text":"hi"}}.
     */
    private fun json(vararg pairs: Pair<String, Any>) = JsonObject().apply {
        pairs.forEach { (key, value) -> if (value is JsonObject) add(key, value) else addProperty(key, value.toString()) }
    }

    /**
     * runCatching turns a thrown error into false, and blockingAwait returns false after 10
     * seconds without completion, so await keeps retrying until the topic subscription completes
     * or its budget of 20 runs out.
     */
    private fun subscribe(topic: AmityTopic) = StandIn.await(20) {
        runCatching { AmityCoreClient.subscription(topic).subscribeTopic().blockingAwait(10, TimeUnit.SECONDS) }.getOrDefault(false)
    }

    /** Two communities of alice's that bob has joined, each subscribed. */
    private fun joinedCommunities(): List<AmityCommunity> = listOf("one", "two").map { name ->
        communities.createCommunity(name).isPublic(true).build().create().blockingGet().also {
            // Bob joins each new community, so its member count goes from 1 (alice, the creator)
            // to 2.
            actAs("bob", "POST", "api/v3/communities/${it.getCommunityId()}/join")
            subscribe(AmityTopic.COMMUNITY(it))
        }
    }

    /**
     * Posts on alice's own feed and subscribes to the post's topic, so later changes by other
     * users are pushed to the client.
     */
    private fun myPost(text: String): AmityPost = posts.createPost().targetMe().text(text).build().post().blockingGet()
        .also { subscribe(AmityTopic.POST(it)) }

    @Test
    fun liveCommunitiesShowMembersAndChangesWhileMineStayJoined() {
        val joined = joinedCommunities()
        // One test subscriber per community; each new emission is appended, so values().last() is
        // always the newest state.
        val live = joined.map { communities.getCommunity(it.getCommunityId()).test() }

        // Carol joining and bob leaving nets out: the count goes 2, then 3, then back to 2 (alice
        // and carol), which is the value awaited below.
        joined.forEach {
            actAs("carol", "POST", "api/v3/communities/${it.getCommunityId()}/join")
            actAs("bob", "DELETE", "api/v3/communities/${it.getCommunityId()}/leave")
        }
        // Only the first community is renamed, so only live[0] is expected to show "uno".
        actAs("alice", "PUT", "api/v3/communities/${joined[0].getCommunityId()}", json("displayName" to "uno"))

        StandIn.await { live.map { it.values().last().getMemberCount() } == listOf(2, 2) }
        StandIn.await { live[0].values().last().getDisplayName() == "uno" }
        // Alice created both communities and is still a member, so bob's and carol's changes must
        // leave isJoined true.
        assertEquals(listOf(true, true), live.map { it.values().last().isJoined() })
        live.forEach { it.cancel() }
    }

    @Test
    fun feedsAndLivePostsShowPostsCreatedUpdatedAndDeleted() {
        val community = joinedCommunities().first()
        Paged(posts.getCommunityFeed(community.getCommunityId())).use { feed ->
            val created = listOf("first", "second").map {
                // Bob posts through the v4 posts path; the new id is read from the first element
                // of the response's posts array.
                actAs("bob", "POST", "api/v4/posts", json("targetType" to "community", "targetId" to community.getCommunityId(), "data" to json("text" to it)))
                    .getAsJsonArray("posts")[0].asJsonObject.get("postId").asString
            }
            // Compared as sets because the feed's order is not part of what is checked here.
            StandIn.await { feed.items.map { it.getPostId() }.toSet() == created.toSet() }
            val live = created.map { posts.getPost(it).test() }
            StandIn.await { live.all { it.values().isNotEmpty() } }
            // One post is edited and the other deleted, so each live post must reflect a different
            // kind of event.
            actAs("bob", "PUT", "api/v4/posts/${created[0]}", json("data" to json("text" to "edited")))
            actAs("bob", "DELETE", "api/v4/posts/${created[1]}")
            // The safe call and safe cast keep the poll false, rather than throwing, until a text
            // post with the edited text arrives.
            StandIn.await { (live[0].values().lastOrNull()?.getData() as? AmityPost.Data.TEXT)?.text == "edited" }
            StandIn.await { live[1].values().lastOrNull()?.isDeleted() == true }
            live.forEach { it.cancel() }
        }
    }

    @Test
    fun commentListsAndPostCountsShowOtherUsersComments() {
        val mine = listOf(myPost("one"), myPost("two"))
        // One paged comment list per post, closed at the end of the test.
        val lists = mine.map { Paged(comments.getComments(it.getPostId()).build().query()) }
        val live = mine.map { posts.getPost(it.getPostId()).test() }
        StandIn.await { live.all { it.values().isNotEmpty() } }

        // Two comments from bob on each post, so each list should hold "hi" and "there" and each
        // post's comment count should reach 2.
        mine.forEach { post ->
            listOf("hi", "there").forEach {
                actAs("bob", "POST", "api/v3/comments", json("referenceType" to "post", "referenceId" to post.getPostId(), "data" to json("text" to it)))
            }
        }

        StandIn.await { lists.all { list -> list.items.map { it.getText() }.toSet() == setOf("hi", "there") } }
        StandIn.await { live.all { it.values().last().getCommentCount() == 2 } }
        // The first comment in the first post's list is observed on its own so that its deletion
        // can be seen.
        val gone = comments.getComment(lists[0].items.first().getCommentId()).test()
        StandIn.await { gone.values().isNotEmpty() }
        actAs("bob", "DELETE", "api/v4/comments/${gone.values().first().getCommentId()}")
        // Deleting that comment must mark it deleted and lower the first post's count from 2 to 1
        // in the same wait.
        StandIn.await { gone.values().last().isDeleted() && live[0].values().last().getCommentCount() == 1 }
        lists.forEach { it.close() }
        (live + gone).forEach { it.cancel() }
    }

    @Test
    fun editingACommentWaitingForReviewLeavesThePostCount() {
        val community = joinedCommunities().first().getCommunityId()
        val post = posts.createPost().targetCommunity(community).text("reviewed").build().post().blockingGet().also { subscribe(AmityTopic.POST(it)) }
        val live = posts.getPost(post.getPostId()).test()
        StandIn.await { live.values().isNotEmpty() }
        // Posts a comment as bob and returns its id from the first element of the response's
        // comments array.
        fun bobComments(text: String) = actAs("bob", "POST", "api/v3/comments", json("referenceType" to "post", "referenceId" to post.getPostId(), "data" to json("text" to text)))
            .getAsJsonArray("comments")[0].asJsonObject.get("commentId").asString
        bobComments("counted")
        StandIn.await { live.values().last().getCommentCount() == 1 }
        // From here on, new comments in this community need approval.
        communities.updateCommunity(community, needApprovalOnCommentCreation = true).blockingGet()
        val pendingId = bobComments("pending")
        val pending = comments.getComment(pendingId).test()
        StandIn.await { pending.values().isNotEmpty() }

        // The comment waiting for review is edited, and the edit must still reach alice's live
        // copy.
        actAs("bob", "PUT", "api/v3/comments/$pendingId", json("data" to json("text" to "edited")))
        StandIn.await { pending.values().last().getText() == "edited" }
        // Approval is turned off again so that the next comment counts at once.
        communities.updateCommunity(community, needApprovalOnCommentCreation = false).blockingGet()
        bobComments("counted too")
        // 1 from "counted" plus 1 from "counted too" gives 2, so neither the comment under review
        // nor its edit may raise the count.
        StandIn.await { live.values().last().getCommentCount() == 2 }
        live.cancel()
        pending.cancel()
    }

    @Test
    fun reactionsAndFlagsShowOnLivePostsAndCommentsKeepingMyReactions() {
        val mine = listOf(myPost("one"), myPost("two"))
        val reactions = AmityCoreClient.newReactionRepository()
        // Alice likes each post first, so her own reaction is already on both before bob reacts.
        mine.forEach { reactions.addReaction(AmityReactionReferenceType.POST, it.getPostId(), "like").blockingAwait() }
        val comment = comments.createComment().post(mine[0].getPostId()).text("mine").build().send().blockingGet()
        subscribe(AmityTopic.COMMENT(comment))
        val live = mine.map { posts.getPost(it.getPostId()).test() }
        val liveComment = comments.getComment(comment.getCommentId()).test()
        StandIn.await { (live + liveComment).all { it.values().isNotEmpty() } }

        mine.forEach {
            // Bob adds a love reaction to each post and flags it.
            actAs("bob", "POST", "api/v2/reactions", json("referenceType" to "post", "referenceId" to it.getPostId(), "reactionName" to "love"))
            actAs("bob", "POST", "api/v3/posts/${it.getPostId()}/flag")
        }
        actAs("bob", "POST", "api/v2/reactions", json("referenceType" to "comment", "referenceId" to comment.getCommentId(), "reactionName" to "love"))
        actAs("bob", "POST", "api/v3/comments/${comment.getCommentId()}/flag", json("reason" to "spam"))

        // Each post is expected to reach 2 reactions (alice's like plus bob's love) and 1 flag
        // (bob's).
        StandIn.await { live.all { it.values().last().let { p -> p.getReactionCount() == 2 && p.getFlagCount() == 1 } } }
        // getMyReactions must list only alice's like, even after bob's love has arrived.
        assertEquals(listOf(listOf("like"), listOf("like")), live.map { it.values().last().getMyReactions() })
        // The comment has only bob's reaction, so it expects 1 reaction and 1 flag.
        StandIn.await { liveComment.values().last().let { it.getReactionCount() == 1 && it.getFlagCount() == 1 } }
        (live + liveComment).forEach { it.cancel() }
    }

    @Test
    fun storyEventsAreStoredAndViewsOfSyncedStoriesAreSentOnceAndMoveTheTargetsSeenExpiry() {
        val communityId = joinedCommunities().first().getCommunityId()
        // Clears this network's analytics records on the server, so the view count below starts
        // from zero.
        StandIn.server.store.edit { network(StandIn.API_KEY).analytics.clear() }
        // Bob adds two community stories on the server that expire after 1 and 2 hours.
        val ids = listOf(1L, 2L).map { StandIn.server.addStory(StandIn.API_KEY, "bob", "community", communityId, "story $it", Duration.ofHours(it)) }
        // Waits until both stories have reached the local StoryRepository through realtime.
        StandIn.await { ids.all { StoryRepository().getStory(it) != null } }
        val stories = ids.map { StoryRepository().getStory(it)!! }
        val target = { StoryTargetRepository().getStoryTarget("community", communityId)!! }
        // The target's last expiry must be that of the 2-hour story, the later of the two.
        assertEquals(stories[1].getExpiresAt(), target().lastStoryExpiresAt)

        val useCase = MarkStoryAsViewedUseCase()
        // A story in the SYNCING state is passed to the use case first; it shares the later
        // story's expiry, and the test expects no view to be sent for it.
        useCase.execute(AmityStory("unsent", AmityStory.State.SYNCING, "community", communityId, stories[1].getExpiresAt()))
        (stories + stories).forEach(useCase::execute)

        // Marking the stories as viewed must move the target's highest seen expiry to the later
        // story's.
        StandIn.await { target().highestSeen == stories[1].getExpiresAt() }
        val views = { StandIn.server.store.edit { network(StandIn.API_KEY).analytics.map { it["objectId"].asString + " " + it["engagementType"].asString } } }
        // Each synced story is marked twice, yet exactly two views are expected, one per story id.
        StandIn.await(15) { views().size == 2 }
        assertEquals(ids.map { "$it view" }.toSet(), views().toSet())
    }
}
