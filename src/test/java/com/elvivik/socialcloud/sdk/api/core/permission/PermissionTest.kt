package com.elvivik.socialcloud.sdk.api.core.permission

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.StandIn.API_KEY
import com.elvivik.socialcloud.sdk.StandIn.server
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission
import org.junit.After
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
        server.store.edit { user(API_KEY, "petra")!!.permissions.apply { clear(); addAll(listOf("EDIT_USER", "BAN_USER")) } }
        StandIn.logout()
        StandIn.login("petra")
    }

    @After
    fun tearDown() = StandIn.logout()

    private fun holds(permission: AmityPermission) =
        AmityCoreClient.hasPermission(permission).check().timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun checkTellsWhetherTheUserHoldsThePermission() {
        assertTrue(holds(AmityPermission.EDIT_USER))
        assertTrue(holds(AmityPermission.BAN_USER))
        assertFalse(holds(AmityPermission.DELETE_COMMUNITY))
    }
}
