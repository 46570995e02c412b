/*
 * Covers the session lifecycle through AmityCoreClient: login by user id, as a visitor and with an
 * access token, editing the current user, logout and secure logout, token renewal, and errors
 * before login, from the back end and from global bans. Each test starts from StandIn.setup with
 * no login; tearDown puts the server store's token lifetime back to one hour and logs out, so
 * tests that shorten it do not affect later ones. Assertions check both the client's state and the
 * server's store of users and sessions.
 */
package com.elvivik.socialcloud.sdk.api.core

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.StandIn.API_KEY
import com.elvivik.socialcloud.sdk.StandIn.server
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.session.AccessTokenRenewal
import com.elvivik.socialcloud.sdk.model.core.session.LoginMethod
import com.elvivik.socialcloud.sdk.model.core.session.SessionHandler
import com.elvivik.socialcloud.sdk.model.core.user.AmityUserType
import com.syvavia.ekosdk.internal.data.UserDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Before
    fun setUp() = StandIn.setup()

    @After
    fun tearDown() {
        server.store.tokenLifetime = Duration.ofHours(1)
        StandIn.logout()
    }

    @Test
    fun setupStartsLoggedOut() {
        assertEquals(SessionState.NotLoggedIn, AmityCoreClient.observeSessionState().blockingFirst())
    }

    @Test
    fun loginRegistersTheDeviceAndEstablishesTheSession() {
        AmityCoreClient.login("alice", null).displayName("Alice").build().submit().blockingAwait()

        assertEquals(SessionState.Established, AmityCoreClient.getCurrentSessionState())
        assertEquals("alice", AmityCoreClient.getUserId())
        assertEquals(AmityUserType.SIGNED_IN, AmityCoreClient.getCurrentUserType())
        assertEquals(LoginMethod.USER_ID, AmityCoreClient.getLoginMethod())
        // The client holds the token of the newest session the store opened for alice.
        assertEquals(server.store.sessions(API_KEY, "alice").last().accessToken, AmityCoreClient.getAccessToken())
        assertEquals("Alice", server.store.user(API_KEY, "alice")!!.displayName)
    }

    @Test
    fun visitorLogsInWithTheDeviceId() {
        AmityCoreClient.loginAsVisitor(renewAtOnce).build().submit().blockingAwait()

        assertEquals(AmityUserType.VISITOR, AmityCoreClient.getCurrentUserType())
        // A visitor's user id is the visitor device id.
        assertEquals(AmityCoreClient.getVisitorDeviceId(), AmityCoreClient.getUserId())
    }

    @Test
    fun accessTokenLoginTakesTheUserFromTheToken() {
        // openSession writes a session for bob straight into the store; loginWithAccessToken then
        // takes the user from its token.
        val token = server.store.edit { openSession(network(API_KEY), "bob", "signed-in", "device-b", "Bob") }.accessToken

        AmityCoreClient.loginWithAccessToken(token).build().submit().blockingAwait()

        assertEquals("bob", AmityCoreClient.getUserId())
        assertEquals(LoginMethod.ACCESS_TOKEN, AmityCoreClient.getLoginMethod())
        assertEquals(SessionState.Established, AmityCoreClient.getCurrentSessionState())
    }

    @Test
    fun currentUserIsFetchedAndEdited() {
        StandIn.login("carol", "Carol")
        assertEquals("Carol", AmityCoreClient.getCurrentUser().blockingFirst().getDisplayName())

        val updated = AmityCoreClient.editUser().displayName("Caroline").description("writes").build().update().blockingGet()

        assertEquals("Caroline", updated.getDisplayName())
        assertEquals("writes", server.store.user(API_KEY, "carol")!!.description)
        // Filters for the new name, because values from before the edit may still be emitted
        // first.
        assertEquals("Caroline", AmityCoreClient.getCurrentUser().filter { it.getDisplayName() == "Caroline" }.blockingFirst().getDisplayName())
    }

    @Test
    fun logoutEndsTheSessionAndALaterLoginWorks() {
        StandIn.login("dave")

        AmityCoreClient.logout().blockingAwait()

        assertEquals(SessionState.NotLoggedIn, AmityCoreClient.getCurrentSessionState())
        assertEquals(null, AmityCoreClient.getAccessToken())
        // The local user row is removed after logout returns, so the test polls until getByIdNow
        // gives null.
        StandIn.await { UserDatabase.get().userDao().getByIdNow("dave") == null }
        StandIn.login("dave")
        assertEquals(SessionState.Established, AmityCoreClient.getCurrentSessionState())
    }

    @Test
    fun secureLogoutRevokesTheTokensAtTheBackEnd() {
        StandIn.login("erin")

        AmityCoreClient.secureLogout().blockingAwait()

        assertTrue(server.store.sessions(API_KEY, "erin").isEmpty())
        assertEquals(SessionState.NotLoggedIn, AmityCoreClient.getCurrentSessionState())
    }

    @Test
    fun tokenIsRenewedThroughTheSessionHandlerBeforeItExpires() {
        // A 3-second token lifetime makes renewal happen within the test's wait.
        server.store.tokenLifetime = Duration.ofSeconds(3)
        // renewAtOnce renews whenever asked, so the token changes while the state stays
        // Established.
        AmityCoreClient.login("fred", renewAtOnce).build().submit().blockingAwait()
        val first = AmityCoreClient.getAccessToken()

        StandIn.await {
            // Both must hold at once: a token that is non-null and differs from the first, and an
            // Established session.
            AmityCoreClient.getAccessToken().let { it != null && it != first } && AmityCoreClient.getCurrentSessionState() == SessionState.Established
        }
    }

    @Test
    fun accessTokenSessionIsRenewedThroughTheAccessTokenHandler() {
        server.store.tokenLifetime = Duration.ofSeconds(3)
        // Each call opens a new session for gina in the store and returns its token.
        fun newToken() = server.store.edit { openSession(network(API_KEY), "gina", "signed-in", "device-g", null) }.accessToken
        val handed = java.util.concurrent.CopyOnWriteArrayList<String>()
        // The handler records every token it hands out in a thread-safe list.
        AmityCoreClient.setAccessTokenHandler { newToken().also(handed::add) }
        AmityCoreClient.loginWithAccessToken(newToken()).build().submit().blockingAwait()
        val loggedIn = AmityCoreClient.getAccessToken()

        // The handler's token opens the renewed session, which then holds the token its registration gives.
        StandIn.await { handed.isNotEmpty() && AmityCoreClient.getAccessToken().let { it != null && it != loggedIn } }

        // Clears the handler so that later tests never call it.
        AmityCoreClient.setAccessTokenHandler(null)
        assertEquals("gina", AmityCoreClient.getUserId())
    }

    @Test
    fun callsThatNeedASessionFailBeforeLogin() {
        val error = assertThrows(AmityException::class.java) { AmityCoreClient.getUserId() }
        assertEquals(AmityError.NOT_LOGGED_IN.code, error.code)
        // setup refuses an empty API key with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { AmityCoreClient.setup("", StandIn.endpoint()) }
    }

    @Test
    fun backEndErrorsReachTheCaller() {
        // With a key the server does not know, login fails with UNAUTHORIZED_ERROR and the state
        // stays NotLoggedIn.
        StandIn.setup("unknown-key")
        AmityCoreClient.login("hank", null).build().submit().test().await()
            .assertError { it is AmityException && it.code == AmityError.UNAUTHORIZED_ERROR.code }
        assertEquals(SessionState.NotLoggedIn, AmityCoreClient.getCurrentSessionState())

        StandIn.setup()
        StandIn.login("ivan")
        // revokeAll drops ivan's sessions in the store, so the next call that needs them fails
        // with UNAUTHORIZED_ERROR.
        server.store.edit { revokeAll(network(API_KEY), "ivan") }
        AmityCoreClient.editUser().displayName("Ivan").build().update().test().await()
            .assertError { it is AmityException && it.code == AmityError.UNAUTHORIZED_ERROR.code }
    }

    @Test
    fun globallyBannedUserIsTerminated() {
        // Logging in once registers jack before the ban is set.
        StandIn.login("jack")
        StandIn.logout()
        server.store.setGlobalBan(API_KEY, "jack")

        AmityCoreClient.login("jack", null).build().submit().test().await()
            .assertError { it is AmityException && it.code == AmityError.USER_IS_GLOBAL_BANNED.code }
        // Terminated may come after the login error, so it is awaited.
        StandIn.await { AmityCoreClient.getCurrentSessionState() is SessionState.Terminated }
    }

    /**
     * A SessionHandler that renews immediately, used by the visitor login and the renewal test.
     */
    private val renewAtOnce = object : SessionHandler {
        override fun sessionWillRenewAccessToken(renewal: AccessTokenRenewal) = renewal.renew()
    }
}
