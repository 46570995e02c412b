/*
 * Tests channel membership: listing, searching, adding and removing members, roles, bans, mutes,
 * and observing single members. Before each test, bob, carol and carla each log in and out once.
 * Alice then logs in, creates a community channel and adds the three, so the channel starts with
 * her and them as members. Most checks open a Paged view over a live query and poll until its set
 * of user ids matches, because changes reach the list asynchronously.
 */
package com.elvivik.socialcloud.sdk.api.chat

import com.elvivik.socialcloud.sdk.Paged
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.api.chat.member.AmityChannelMembershipRepository
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import org.joda.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChannelMemberTest {

    private val repository by lazy { AmityChatClient.newChannelRepository() }
    private lateinit var channelId: String
    private lateinit var members: AmityChannelMembershipRepository

    @Before
    fun setUp() {
        StandIn.setup()
        // Each user logs in and out again before alice's session starts, so only alice is logged
        // in for the test.
        listOf("bob", "carol", "carla").forEach { StandIn.login(it); StandIn.logout() }
        StandIn.login("alice")
        // Alice creates the channel, which is why the lists below expect her id alongside the
        // three added users.
        channelId = repository.createChannel(CreationType.COMMUNITY).displayName("club").build().create().blockingGet().getChannelId()
        members = repository.membership(channelId)
        members.addMembers(listOf("bob", "carol", "carla")).blockingAwait()
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Compared as a set, so the order of items and repeated ids in the page do not matter.
     */
    private fun ids(paged: Paged<AmityChannelMember>) = paged.items.map { it.getUserId() }.toSet()

    /**
     * Polls, with StandIn.await's default of 10 seconds, until the ids equal exactly the given
     * ones; passing no ids waits for an empty list.
     */
    private fun await(paged: Paged<AmityChannelMember>, vararg userIds: String) =
        StandIn.await { ids(paged) == userIds.toSet() }

    @Test
    fun listsMembersWithTheirUsers() {
        Paged(members.getMembers().build().query()).use { all ->
            await(all, "alice", "bob", "carol", "carla")
            // Each member carries its user, whose display name defaults to the user id at login.
            assertEquals("carol", all.items.first { it.getUserId() == "carol" }.getUser()?.getDisplayName())
            // Four distinct uniqueIds for four members show that no two items share an identity.
            assertEquals(4, all.items.map { it.uniqueId() }.toSet().size)
        }
        // A blank channel id is rejected with IllegalArgumentException before any request.
        assertThrows(IllegalArgumentException::class.java) { repository.membership(" ") }
    }

    @Test
    fun searchesMembers() {
        // searchMembers yields an RxJava 2 paging Flowable, and the bridge turns it into the
        // RxJava 3 Flowable that Paged takes.
        val search = members.searchMembers("car").build().getPagingData()
        // "car" matches carol and carla but neither alice nor bob.
        Paged(RxJavaBridge.toV3Flowable(search)).use { found -> await(found, "carol", "carla") }
    }

    @Test
    fun addsAndRemovesMembers() {
        Paged(members.getMembers().build().query()).use { all ->
            await(all, "alice", "bob", "carol", "carla")
            // The already open list must drop the removed members, and later take bob back,
            // without being queried again.
            members.removeMembers(listOf("bob", "carol")).blockingAwait()
            await(all, "alice", "carla")
            members.addMembers(listOf("bob")).blockingAwait()
            await(all, "alice", "bob", "carla")
        }
    }

    @Test
    fun addsAndRemovesRoles() {
        // Filtered to the "helper" role, the list starts empty and fills only as the role is
        // given.
        Paged(members.getMembers().roles(listOf("helper")).build().query()).use { helpers ->
            members.addRole("helper", listOf("bob", "carol")).blockingAwait()
            await(helpers, "bob", "carol")
            members.removeRole("helper", listOf("bob")).blockingAwait()
            await(helpers, "carol")
        }
    }

    @Test
    fun bansAndUnbansMembers() {
        // With the BANNED filter, only banned members show; after the unban, await with no ids
        // waits for the list to empty.
        Paged(members.getMembers().membershipFilter(listOf(AmityChannelMembership.BANNED)).build().query()).use { banned ->
            members.banMembers(listOf("bob", "carol")).blockingAwait()
            await(banned, "bob", "carol")
            members.unbanMembers(listOf("bob", "carol")).blockingAwait()
            await(banned)
        }
    }

    @Test
    fun mutesAndUnmutesMembersAndTheChannel() {
        // Members are muted before the query opens, so its first load should already contain them.
        members.muteMembers(listOf("bob", "carol"), Duration.standardHours(1)).blockingAwait()
        Paged(members.getMembers().membershipFilter(listOf(AmityChannelMembership.MUTED)).build().query()).use { muted ->
            await(muted, "bob", "carol")
        }
        // A second query is opened after the unmute instead of reusing the first.
        members.unmuteMembers(listOf("bob", "carol")).blockingAwait()
        Paged(members.getMembers().membershipFilter(listOf(AmityChannelMembership.MUTED)).build().query()).use { muted ->
            StandIn.await { muted.items.isEmpty() }
        }

        members.muteChannel(Duration.standardHours(1)).blockingAwait()
        // getChannel emits on each change; filter plus blockingFirst waits for the muted state and
        // fails with a timeout after 10 seconds.
        repository.getChannel(channelId).filter { it.isMuted() }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        members.unmuteChannel().blockingAwait()
        repository.getChannel(channelId).filter { !it.isMuted() }.timeout(10, TimeUnit.SECONDS).blockingFirst()
    }

    @Test
    fun observesOwnMembershipAndMemberChanges() {
        // The channel's creator holds the moderator role in her own membership.
        assertEquals(listOf("channel-moderator"), members.getMyMembership().timeout(10, TimeUnit.SECONDS).blockingFirst().getRoles().get())

        // The member Flowable is taken before the ban, so the filter below shows that the ban
        // reaches an existing observer.
        val bob = members.getMember("bob")
        members.banMembers(listOf("bob")).blockingAwait()
        bob.filter { it.isBanned() }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        members.addRole("helper", listOf("carol")).blockingAwait()
        members.getMember("carol").filter { "helper" in it.getRoles() }.timeout(10, TimeUnit.SECONDS).blockingFirst()
    }
}
