/*
 * Exercises the user repository: live users, lookup by ids, paged search and queries, flags,
 * follows and blocks. Each test instance takes a random eight-character run id and names its users
 * alice, bob and carol with it, so data from other tests stays out of the lists. Users are created
 * by logging in as each one; switchTo changes the session, and alice is the current user when each
 * test begins. Live results are awaited until they equal what the server store holds, so the
 * checks do not depend on how many updates arrive first.
 */
package com.elvivik.socialcloud.sdk.api.core.user

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSearchMatchType
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.elvivik.socialcloud.sdk.model.core.follow.AmityMyFollowInfo
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserReportType
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.addUser
import standin.requireFollowApproval
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UserTest {

    /**
     * lazy defers creation to first use, which is inside a test and so after setUp.
     */
    private val repository by lazy { AmityCoreClient.newUserRepository() }

    /** Each test has users of its own, so that the follows of one do not show in another. */
    private val run = UUID.randomUUID().toString().take(8)
    private val alice = "alice-$run"
    private val bob = "bob-$run"
    private val carol = "carol-$run"

    @Before
    fun setUp() {
        StandIn.setup()
        // Logging in once as each user makes bob and carol exist; alice goes last and stays logged
        // in.
        switchTo(bob)
        switchTo(carol)
        switchTo(alice)
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Logs out first, so each login starts a session of its own.
     */
    private fun switchTo(userId: String) {
        StandIn.logout()
        StandIn.login(userId)
    }

    /**
     * Target ids as a set, so the order of the list does not matter.
     */
    private fun targets(list: Paged<AmityFollowRelationship>) = list.items.map { it.targetUserId }.toSet()

    @Test
    fun aLiveUserAnswersAnAppThreadThatIsSlowToSubscribe() {
        // This first read stores bob, so the read below finds a stored copy as well as one to
        // fetch.
        repository.getUser(bob).timeout(10, TimeUnit.SECONDS).blockingFirst()
        // The app's thread stalls while it subscribes, so the stored and the fetched user are read before it is done.
        val appThread = Thread.currentThread()
        // Delays every Observable subscription made on the test thread by 500 ms; the finally
        // block removes the hook so that no other test is slowed.
        RxJavaPlugins.setOnObservableSubscribe { _, observer -> observer.also { if (Thread.currentThread() == appThread) Thread.sleep(500) } }
        try {
            assertEquals(bob, repository.getUser(bob).timeout(10, TimeUnit.SECONDS).blockingFirst().getUserId())
        } finally {
            RxJavaPlugins.setOnObservableSubscribe(null)
        }
    }

    @Test
    fun getsLiveUserAndUsersByIds() {
        // Waits for a copy whose display name equals the id, skipping any earlier emission that
        // does not match.
        assertEquals(bob, repository.getUser(bob).filter { it.getDisplayName() == bob }.timeout(10, TimeUnit.SECONDS).blockingFirst().getUserId())
        // "missing" is left out, and the result keeps the requested order of the rest: carol, then
        // bob.
        val byIds = repository.getUserByIds(setOf(carol, "missing", bob)).filter { it.size == 2 }.timeout(10, TimeUnit.SECONDS).blockingFirst()

        assertEquals(listOf(carol, bob), byIds.map { it.getUserId() })
        repository.getUser("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }

    @Test
    fun queriesAndSearchesUsersPaged() {
        // Display names run from "<run> 00" to "<run> 24"; the zero padding makes the text order
        // match the numbers, which the search result is compared with.
        repeat(25) { StandIn.server.store.addUser(StandIn.API_KEY, "u$it-$run", "$run %02d".format(it)) }

        Paged(repository.searchUsers(run)).use { found ->
            StandIn.await { found.items.size >= 20 }
            // scrollToEnds asks for more pages until all 25 users are loaded, after the first page
            // of at least 20.
            StandIn.await { found.scrollToEnds(); found.items.size == 25 }
            assertEquals((0 until 25).map { "$run %02d".format(it) }, found.items.map { it.getDisplayName() })
        }
        Paged(repository.searchUsers(run, matchType = AmityUserSearchMatchType.PARTIAL, searchBy = listOf(AmitySearchUserBy.USER_ID))).use { byId ->
            StandIn.await { byId.items.size >= 20 }
            // 28 is the 25 added users plus alice, bob and carol, whose ids also end in the run id
            // and so match a partial search by user id.
            StandIn.await { byId.scrollToEnds(); byId.items.size == 28 }
        }
        Paged(repository.getUsers(AmityUserSortOption.LAST_CREATED)).use { all ->
            StandIn.await { all.items.size >= 20 }
            val newest = all.items
            // LAST_CREATED must list the newest first, and the newest user must be one made in
            // this run.
            assertEquals(newest.sortedByDescending { it.getCreatedAt() }, newest)
            assertTrue(newest.first().getUserId().endsWith(run))
        }
    }

    @Test
    fun flagsAndUnflagsUsers() {
        repository.flagUser(bob).blockingAwait()
        repository.flagUser(carol, AmityUserReportType.DISPLAY_NAME).blockingAwait()

        repository.getUser(bob).filter { it.getFlagCount() == 1 }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertTrue(repository.isFlaggedByMe(bob).blockingGet() && repository.isFlaggedByMe(carol).blockingGet())
        repository.unflagUser(bob).blockingAwait()
        repository.getUser(bob).filter { it.getFlagCount() == 0 }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertFalse(repository.isFlaggedByMe(bob).blockingGet())
        // The BEHAVIOR report type is expected to be refused with IllegalArgumentException.
        repository.flagUser(bob, AmityUserReportType.BEHAVIOR).test().await().assertError(IllegalArgumentException::class.java)
    }

    /** The stand-in's own counts of [userId]: followers, followings, pending requests. */
    private fun counts(userId: String) = StandIn.server.store.edit {
        // Reads the three counts in the store as ints, in the order followerCount, followingCount,
        // pendingCount.
        network(StandIn.API_KEY).relations.counts(userId).let { c -> listOf("followerCount", "followingCount", "pendingCount").map { c[it].asInt } }
    }

    @Test
    fun followsAcceptsDeclinesAndCounts() {
        // bob must approve followers, so alice's follow of bob stays PENDING while her follow of
        // carol is ACCEPTED at once.
        StandIn.server.store.requireFollowApproval(StandIn.API_KEY, bob)
        // Live objects, subscribed once: after each action they show what the stand-in holds.
        val mine = repository.getMyFollowInfo().test()
        val ofCarol = repository.getFollowInfo(carol).test()
        fun settled() {
            // alice's three live counts must equal the store's; for carol only the followers and
            // followings are compared.
            StandIn.await { mine.values().lastOrNull()?.let { listOf(it.followerCount, it.followingCount, it.pendingRequestCount) } == counts(alice) }
            StandIn.await { ofCarol.values().lastOrNull()?.let { listOf(it.followerCount, it.followingCount) } == counts(carol).take(2) }
        }

        assertEquals(AmityFollowStatus.PENDING, repository.follow(bob).blockingGet())
        assertEquals(AmityFollowStatus.ACCEPTED, repository.follow(carol).blockingGet())
        settled()
        assertEquals(AmityFollowStatus.ACCEPTED, ofCarol.values().last().status)
        repository.unfollow(carol).blockingAwait()
        settled()
        assertEquals(AmityFollowStatus.NONE, ofCarol.values().last().status)
        // Following oneself fails, and so does following an unknown user.
        repository.follow(alice).test().await().assertError(AmityException::class.java)
        repository.follow("missing").test().await().assertError(AmityException::class.java)
        // Both subscriptions end before the session changes user.
        listOf(mine, ofCarol).forEach { it.cancel() }

        switchTo(carol)
        // carol's follow of bob also waits for approval, which gives bob the two pending requests
        // checked below.
        repository.follow(bob).blockingGet()
        switchTo(bob)
        val bobs = repository.getMyFollowInfo().test()
        fun bobSettled() = StandIn.await { bobs.values().lastOrNull()?.let { listOf(it.followerCount, it.followingCount, it.pendingRequestCount) } == counts(bob) }
        bobSettled()
        assertEquals(2, bobs.values().last().pendingRequestCount)
        repository.acceptFollow(alice).blockingAwait()
        bobSettled()
        repository.declineFollow(carol).blockingAwait()
        bobSettled()
        // Once alice is accepted and carol declined, bob has one follower, follows no one and has
        // no pending request.
        assertEquals(AmityMyFollowInfo(1, 0, 0), bobs.values().last())
        bobs.cancel()
    }

    @Test
    fun listsFollowingsAndFollowersByStatus() {
        val dave = "dave-$run"
        // Logging in once as dave creates him; the session then goes back to alice.
        switchTo(dave)
        switchTo(alice)
        StandIn.server.store.requireFollowApproval(StandIn.API_KEY, bob)
        repository.follow(bob).blockingGet()
        repository.follow(carol).blockingGet()

        Paged(repository.getMyFollowings(AmityFollowStatusFilter.ACCEPTED)).use { StandIn.await { targets(it) == setOf(carol) } }
        Paged(repository.getMyFollowings(AmityFollowStatusFilter.PENDING)).use { StandIn.await { targets(it) == setOf(bob) } }
        Paged(repository.getMyFollowings()).use { all ->
            StandIn.await { targets(all) == setOf(bob, carol) }
            // The list that is already open is expected to show the new follow without being
            // opened again.
            repository.follow(dave).blockingGet()
            StandIn.await { targets(all) == setOf(bob, carol, dave) }
        }
        Paged(repository.getFollowers(carol, AmityFollowStatusFilter.ACCEPTED)).use { followers ->
            StandIn.await { followers.items.map { it.sourceUserId } == listOf(alice) }
        }
        switchTo(bob)
        // alice's request to bob is still pending, so bob sees her among his pending followers.
        Paged(repository.getMyFollowers(AmityFollowStatusFilter.PENDING)).use { followers ->
            StandIn.await { followers.items.map { it.sourceUserId } == listOf(alice) }
        }
    }

    @Test
    fun blocksAndUnblocksUsers() {
        repository.blockUser(bob).blockingAwait()
        repository.blockUser(carol).blockingAwait()

        Paged(repository.getBlockedUsers()).use { blocked ->
            StandIn.await { blocked.items.map { it.getUserId() }.toSet() == setOf(bob, carol) }
            repository.unblockUser(bob).blockingAwait()
            StandIn.await { blocked.items.map { it.getUserId() } == listOf(carol) }
        }
        // carol is still blocked, so alice's follow of her fails.
        repository.follow(carol).test().await().assertError(AmityException::class.java)
    }
}
