/*
 * Tests the community repository as user alice, with bob and carol as other actors reached by
 * switching the logged-in session through asUser. It covers creation and updates, keyword,
 * category and membership queries, recommended and trending lists, joining with and without
 * approval, member listing and search, roles, bans and categories. Paged member and category lists
 * come from paging data bridged to RxJava 3 with toRx3, and live objects are filtered until the
 * expected state appears. Category fixtures are written straight into StandIn.server.store under
 * StandIn.API_KEY, and random words keep each test's names separate from other data.
 */
package com.elvivik.socialcloud.sdk.api.social

import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.uploadImage
import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.addCommunityCategory
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    private val repository by lazy { AmitySocialClient.newCommunityRepository() }

    @Before
    fun setUp() {
        StandIn.setup()
        // Bob and carol each log in once and out again before the tests refer to them by id, and
        // alice then stays logged in as the default actor.
        listOf("bob", "carol").forEach { StandIn.login(it); StandIn.logout() }
        StandIn.login("alice")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Every community is created public. With approval set, a second call turns on join approval
     * and its returned object is used; otherwise the object from creation is returned.
     */
    private fun create(name: String, categoryIds: List<String> = emptyList(), approval: Boolean = false): AmityCommunity {
        val community = repository.createCommunity(name).isPublic(true).categoryIds(categoryIds).build().create().blockingGet()
        return if (approval) repository.updateCommunity(community.getCommunityId(), requiresJoinApproval = true).blockingGet() else community
    }

    /**
     * The block runs as userId, its result is passed through, and alice is logged back in after
     * the block returns.
     */
    private fun <T> asUser(userId: String, block: () -> T): T {
        StandIn.logout()
        StandIn.login(userId)
        return block().also { StandIn.logout(); StandIn.login("alice") }
    }

    /**
     * Eight random characters prefix names and categories, so keyword and prefix checks match only
     * what this test created.
     */
    private fun word() = UUID.randomUUID().toString().take(8)

    @Test
    fun createsUpdatesGetsAndDeletes() {
        val one = create("one")
        val two = create("two")

        val live = repository.getCommunity(one.getCommunityId())
        val avatar = uploadImage("avatar.png").getFileId()
        // The update takes a display name and an uploaded avatar file id, and its returned
        // community must already show "uno".
        assertEquals("uno", repository.updateCommunity(one.getCommunityId(), displayName = "uno", avatarFileId = avatar).blockingGet().getDisplayName())
        assertEquals("uno", live.filter { it.getDisplayName() == "uno" }.timeout(10, TimeUnit.SECONDS).blockingFirst().getDisplayName())
        // Bob reads the community through his own session and must see the same avatar file id.
        asUser("bob") { assertEquals(avatar, repository.getCommunity(one.getCommunityId()).timeout(10, TimeUnit.SECONDS).blockingFirst().getAvatar()?.getFileId()) }
        repository.deleteCommunity(two.getCommunityId()).blockingAwait()
        assertTrue(repository.getCommunity(two.getCommunityId()).filter { it.isDeleted() }.timeout(10, TimeUnit.SECONDS).blockingFirst().isDeleted())
        // The count comes from the object returned at creation, where the creator is the single
        // member.
        assertEquals(1, one.getMemberCount())
        // A blank name is rejected when createCommunity is called, before build or create.
        assertThrows(IllegalArgumentException::class.java) { repository.createCommunity(" ") }
    }

    @Test
    fun queriesCommunitiesByKeywordCategoryFilterAndSort() {
        val word = word()
        // The category is added directly to the server store, and its returned id is used for the
        // category filter.
        val category = StandIn.server.store.addCommunityCategory(StandIn.API_KEY, "cat $word")
        create("$word b", listOf(category))
        create("$word a")
        create("$word c", listOf(category))
        asUser("bob") { create("$word bob's") }

        // Sorting by display name orders "$word b" before "$word bob's" because it is a prefix of
        // it. Bob's community is included, so a keyword search is not limited to communities alice
        // created.
        Paged(repository.getCommunities(keyword = word, sortBy = AmityCommunitySortOption.DISPLAY_NAME)).use { byName ->
            StandIn.await { byName.items.size == 4 }
            assertEquals(listOf("$word a", "$word b", "$word bob's", "$word c"), byName.items.map { it.getDisplayName() })
        }
        Paged(repository.getCommunities(categoryId = category)).use { inCategory ->
            StandIn.await { inCategory.items.size == 2 }
            // Only the two communities tagged with the category match, newest first ("c" was
            // created after "b"), and each carries the category's name.
            assertEquals(listOf("$word c", "$word b"), inCategory.items.map { it.getDisplayName() })
            assertEquals(listOf("cat $word"), inCategory.items.first().getCategories().map { it.getName() })
        }
        // Bob's community, which alice never joined, must appear in the NOT_MEMBER filter, and no
        // item in it may be joined.
        Paged(repository.getCommunities(filter = AmityCommunityFilter.NOT_MEMBER)).use { notJoined ->
            StandIn.await { notJoined.items.any { it.getDisplayName() == "$word bob's" } }
            assertTrue(notJoined.items.none { it.isJoined() })
        }
    }

    @Test
    fun listsRecommendedAndTrendingCommunities() {
        val word = word()
        // Bob creates both communities and carol joins only the big one, so big has two members
        // against small's one.
        val small = asUser("bob") { create("$word small") }
        val big = asUser("bob") { create("$word big") }
        asUser("carol") { repository.joinCommunity(big.getCommunityId()).blockingAwait() }

        val recommended = repository.getRecommendedCommunities().blockingFirst().map { it.getCommunityId() }
        val trending = repository.getTrendingCommunities().blockingFirst().map { it.getCommunityId() }

        assertTrue(recommended.containsAll(listOf(small.getCommunityId(), big.getCommunityId())))
        // Trending ranks the community with more members, big, ahead of small.
        assertTrue(trending.indexOf(big.getCommunityId()) < trending.indexOf(small.getCommunityId()))
    }

    @Test
    fun joinsLeavesAndHandlesJoinRequests() {
        val open = asUser("bob") { create("open") }
        val closed = asUser("bob") { create("closed", approval = true) }

        // Joining an open community takes effect at once, and leaving undoes it.
        repository.joinCommunity(open.getCommunityId()).blockingAwait()
        assertTrue(repository.getCommunity(open.getCommunityId()).blockingFirst().isJoined())
        repository.leaveCommunity(open.getCommunityId()).blockingAwait()
        assertFalse(repository.getCommunity(open.getCommunityId()).blockingFirst().isJoined())

        // Joining a community that needs approval makes a join request instead of a membership;
        // carol files one too.
        repository.joinCommunity(closed.getCommunityId()).blockingAwait()
        asUser("carol") { repository.joinCommunity(closed.getCommunityId()).blockingAwait() }
        // Asked about both communities, the latest-request call returns only alice's own pending
        // request for the closed one. The open community gives none, because it was joined
        // directly.
        val request = repository.getLatestJoinRequest(listOf(open.getCommunityId(), closed.getCommunityId())).blockingFirst()
        assertEquals(listOf("pending"), request.map { it.getStatus() })
        assertEquals("alice", request.single().getUser()?.getUserId())

        // Bob, the creator, approves alice and declines carol.
        asUser("bob") {
            repository.approveJoinRequest(closed.getCommunityId(), "alice").blockingAwait()
            repository.declineJoinRequest(closed.getCommunityId(), "carol").blockingAwait()
        }
        assertEquals("approved", repository.getLatestJoinRequest(listOf(closed.getCommunityId())).blockingFirst().single().getStatus())
        assertTrue(repository.getCommunity(closed.getCommunityId()).filter { it.isJoined() }.timeout(10, TimeUnit.SECONDS).blockingFirst().isJoined())
        // A request that has been declined cannot be approved afterwards.
        asUser("bob") { repository.approveJoinRequest(closed.getCommunityId(), "carol").test().awaitDone(10, TimeUnit.SECONDS).assertError(Exception::class.java) }

        // A private community also turns a join into a pending request, which bob's approval turns
        // into membership.
        val hidden = asUser("bob") { repository.createCommunity("hidden").isPublic(false).build().create().blockingGet().getCommunityId() }
        repository.joinCommunity(hidden).blockingAwait()
        assertEquals("pending", repository.getLatestJoinRequest(listOf(hidden)).blockingFirst().single().getStatus())
        asUser("bob") { repository.approveJoinRequest(hidden, "alice").blockingAwait() }
        assertTrue(repository.getCommunity(hidden).filter { it.isJoined() }.timeout(10, TimeUnit.SECONDS).blockingFirst().isJoined())
    }

    @Test
    fun queriesSearchesAddsAndRemovesMembers() {
        val community = create("members")
        repository.addMembers(community.getCommunityId(), listOf("bob", "carol")).blockingAwait()

        // Members come back in the order alice, bob, carol. Carol's display name equals her id,
        // and she is removed while this paged list is still open.
        Paged(repository.getMembers(community.getCommunityId()).build().getPagingData().toRx3()).use { members ->
            StandIn.await { members.items.size == 3 }
            assertEquals(listOf("alice", "bob", "carol"), members.items.map { it.getUserId() })
            assertEquals("carol", members.items.last().getUser()?.getDisplayName())
            repository.removeMembers(community.getCommunityId(), listOf("carol")).blockingAwait()
        }
        // Searching for "b" matches only bob among alice, bob and carol.
        Paged(repository.searchMembers(community.getCommunityId(), "b").build().getPagingData().toRx3()).use { found ->
            StandIn.await { found.items.isNotEmpty() }
            assertEquals(listOf("bob"), found.items.map { it.getUserId() })
        }
        // After carol's removal, alice and bob remain, so the list settles at two.
        Paged(repository.getMembers(community.getCommunityId()).build().getPagingData().toRx3()).use { members ->
            StandIn.await { members.items.size == 2 }
        }
    }

    @Test
    fun addsAndRemovesRolesAndBansMembers() {
        val community = create("moderated")
        val id = community.getCommunityId()
        repository.addMembers(id, listOf("bob", "carol")).blockingAwait()
        val moderation = repository.moderation(id)

        // Both bob and carol get the editor role, so the role filter first finds two.
        moderation.addRoles(listOf("editor"), listOf("bob", "carol")).blockingAwait()
        Paged(repository.getMembers(id).roles(listOf("editor")).build().getPagingData().toRx3()).use { editors ->
            StandIn.await { editors.items.size == 2 }
        }
        moderation.removeRoles(listOf("editor"), listOf("carol")).blockingAwait()
        // An empty keyword together with the role filter lists every editor, and after carol's
        // role is removed only bob is left.
        Paged(repository.searchMembers(id, "").roles(listOf("editor")).build().getPagingData().toRx3()).use { editors ->
            StandIn.await { editors.items.map { it.getUserId() } == listOf("bob") }
        }

        // Banned members are listed through a filter on getMembers, and each must report isBanned.
        moderation.banUsers(listOf("bob", "carol")).blockingAwait()
        Paged(repository.getMembers(id).filter(AmityCommunityMembershipFilter.BANNED).build().getPagingData().toRx3()).use { banned ->
            StandIn.await { banned.items.size == 2 }
            assertTrue(banned.items.all { it.isBanned() })
        }
        moderation.unbanUsers(listOf("carol")).blockingAwait()
        // The same banned set can also be reached by searching with a membership filter, and after
        // carol is unbanned only bob remains.
        Paged(repository.searchMembers(id, "").membershipFilter(listOf(AmityCommunityMembership.BANNED)).build().getPagingData().toRx3()).use { banned ->
            StandIn.await { banned.items.map { it.getUserId() } == listOf("bob") }
        }
    }

    @Test
    fun queriesCategoriesByNameAndCreation() {
        val word = word()
        // Categories are added in the order b, a, c, plus one marked deleted, so name order
        // differs from creation order.
        listOf("b", "a", "c").forEach { StandIn.server.store.addCommunityCategory(StandIn.API_KEY, "$word $it") }
        StandIn.server.store.addCommunityCategory(StandIn.API_KEY, "$word deleted", isDeleted = true)

        // With deleted categories left out, this prefix lists a, b and c in name order.
        Paged(repository.getCategories().includeDeleted(false).build().getPagingData().toRx3()).use { byName ->
            StandIn.await { byName.items.count { it.getName().startsWith(word) } == 3 }
            assertEquals(listOf("$word a", "$word b", "$word c"), byName.items.map { it.getName() }.filter { it.startsWith(word) })
        }
        // Sorted by LAST_CREATED and without includeDeleted(false), the deleted category appears
        // and comes first as the newest one.
        Paged(repository.getCategories().sortBy(AmityCommunityCategorySortOption.LAST_CREATED).build().getPagingData().toRx3()).use { latest ->
            StandIn.await { latest.items.size >= 4 && latest.items.first().getName() == "$word deleted" }
        }
        // query() emits whole lists rather than pages; the filter waits for a list holding this
        // test's three categories, and it must give the same name order as the paged list.
        val list = repository.getCategories().includeDeleted(false).build().query().filter { l -> l.count { it.getName().startsWith(word) } == 3 }
            .timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertEquals(listOf("$word a", "$word b", "$word c"), list.map { it.getName() }.filter { it.startsWith(word) })
    }
}
