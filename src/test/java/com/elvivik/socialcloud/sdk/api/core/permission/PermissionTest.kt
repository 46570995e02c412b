/*
 * Checks AmityCoreClient.hasPermission for the user's own permissions and within a channel or a
 * community. setUp makes EDIT_USER and BAN_USER petra's only permissions, then logs in again so
 * the session carries them. In channels and communities, the membership's roles are expected to
 * add to the user's own permissions. A creator can edit what they made, while a mere member or
 * non-member keeps only the user-level permissions, and an unknown channel ends in an
 * AmityException.
 */
package com.elvivik.socialcloud.sdk.api.core.permission

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.StandIn.API_KEY
import com.elvivik.socialcloud.sdk.StandIn.server
import com.elvivik.socialcloud.sdk.api.chat.AmityChatClient
import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator.CreationType
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PermissionTest {

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("petra")
        // The user is read with !!, so this edit comes after the first login; the second login
        // below then picks up the replaced list.
        server.store.edit { user(API_KEY, "petra")!!.permissions.apply { clear(); addAll(listOf("EDIT_USER", "BAN_USER")) } }
        StandIn.logout()
        StandIn.login("petra")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Takes the first answer of the check, failing after ten seconds.
     */
    private fun holds(permission: AmityPermission) =
        AmityCoreClient.hasPermission(permission).check().timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun checkTellsWhetherTheUserHoldsThePermission() {
        assertTrue(holds(AmityPermission.EDIT_USER))
        assertTrue(holds(AmityPermission.BAN_USER))
        assertFalse(holds(AmityPermission.DELETE_COMMUNITY))
    }

    @Test
    fun channelAndCommunityChecksAddTheMembershipsRolesToTheUsersOwn() {
        val channels = AmityChatClient.newChannelRepository()
        StandIn.logout()
        StandIn.login("quinn")
        // quinn creates "theirs" and adds petra, so petra is only a member there; "mine" and
        // "club" below are created by petra herself.
        val theirs = channels.createChannel(CreationType.COMMUNITY).displayName("theirs").userIds(listOf("petra")).build().create().blockingGet().getChannelId()
        StandIn.logout()
        StandIn.login("petra")
        val mine = channels.createChannel(CreationType.COMMUNITY).displayName("mine").build().create().blockingGet().getChannelId()
        val club = AmitySocialClient.newCommunityRepository().createCommunity("club").isPublic(true).build().create().blockingGet().getCommunityId()

        fun inChannel(channelId: String, permission: AmityPermission) =
            AmityCoreClient.hasPermission(permission).atChannel(channelId).check().timeout(10, TimeUnit.SECONDS).blockingFirst()
        fun inCommunity(permission: AmityPermission) =
            AmityCoreClient.hasPermission(permission).atCommunity(club).check().timeout(10, TimeUnit.SECONDS).blockingFirst()

        // EDIT_CHANNEL holds in mine, where petra is the creator, but not in theirs; BAN_USER
        // holds in theirs because it is one of petra's own permissions.
        assertEquals(listOf(true, false, true), listOf(inChannel(mine, AmityPermission.EDIT_CHANNEL),
            inChannel(theirs, AmityPermission.EDIT_CHANNEL), inChannel(theirs, AmityPermission.BAN_USER)))
        // EDIT_COMMUNITY comes from petra's role as creator, DELETE_COMMUNITY is held nowhere, and
        // EDIT_USER is her own.
        assertEquals(listOf(true, false, true), listOf(inCommunity(AmityPermission.EDIT_COMMUNITY),
            inCommunity(AmityPermission.DELETE_COMMUNITY), inCommunity(AmityPermission.EDIT_USER)))
    }

    @Test
    fun nonMembersGetAnAnswerAndAnUnknownChannelAnError() {
        StandIn.logout()
        StandIn.login("quinn")
        val others = AmitySocialClient.newCommunityRepository().createCommunity("others").isPublic(true).build().create().blockingGet().getCommunityId()
        StandIn.logout()
        StandIn.login("petra")
        fun inOthers(permission: AmityPermission) =
            AmityCoreClient.hasPermission(permission).atCommunity(others).check().timeout(10, TimeUnit.SECONDS).blockingFirst()

        // petra never joined "others", yet the check answers rather than failing: false for the
        // community's EDIT_COMMUNITY, true for her own BAN_USER.
        assertEquals(listOf(false, true), listOf(inOthers(AmityPermission.EDIT_COMMUNITY), inOthers(AmityPermission.BAN_USER)))
        // A channel id the server does not know ends the check with an AmityException instead of
        // false.
        AmityCoreClient.hasPermission(AmityPermission.EDIT_CHANNEL).atChannel("missing").check().test()
            .awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }
}
