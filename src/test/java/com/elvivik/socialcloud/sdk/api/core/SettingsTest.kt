/*
 * Checks that network settings written into the server's store reach the client through
 * AmityCoreClient. setUp edits presence, feeds, catalogue, modules, content rules, allow and block
 * lists and shareable links, and only then logs in, so the session reads the new values. tearDown
 * logs out and puts every value back to its off or empty state, so later tests start from the
 * defaults. Live settings are read with firstIn, which waits for the wanted value; one-shot
 * settings are read with blockingGet.
 */
package com.elvivik.socialcloud.sdk.api.core

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.StandIn.API_KEY
import com.elvivik.socialcloud.sdk.StandIn.server
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleEnforcementMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.NetworkSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Runs block on the NetworkSettings of API_KEY inside one server.store.edit call, so setUp and
     * tearDown change settings in one place.
     */
    private fun edit(block: NetworkSettings.() -> Unit) = server.store.edit { settings(API_KEY).block() }

    @Before
    fun setUp() {
        StandIn.setup()
        edit {
            presenceEnabled = true
            forYouFeedEnabled = true
            productCatalogueEnabled = true
            moduleEnforcement = "enforce"
            modules["chat"] = true
            // Only the text rule of posts is turned off; networkSettingsAreRead checks that
            // message text stays allowed, so the two rules are kept apart.
            contentRules.getValue("post").getValue("text").allowed = false
            allowlist += "example.com"
            // The word is lower case while validateTextsRefusesBlockedWords sends "buy SPAM now",
            // so the match is expected to ignore case.
            blocklist += "spam"
            shareableLinkDomain = "https://share.example.com"
            shareableLinkPatterns["post"] = "/post/{postId}"
        }
        StandIn.login("sett")
    }

    @After
    fun tearDown() {
        StandIn.logout()
        edit {
            // The post text rule is allowed again, and the lists, modules and patterns are emptied
            // rather than refilled.
            presenceEnabled = false; forYouFeedEnabled = false; productCatalogueEnabled = false
            moduleEnforcement = "off"; modules.clear(); contentRules.getValue("post").getValue("text").allowed = true
            allowlist.clear(); blocklist.clear(); shareableLinkDomain = null; shareableLinkPatterns.clear()
        }
    }

    /**
     * Skips items until match holds, and fails with a timeout after ten seconds; a live value may
     * first carry what was stored before the edit.
     */
    private fun <T : Any> io.reactivex.rxjava3.core.Flowable<T>.firstIn(match: (T) -> Boolean) =
        filter(match).timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun networkSettingsAreRead() {
        assertTrue(AmityCoreClient.getCoreUserSettings().firstIn { it.isPresenceEnabled }.isPresenceEnabled)
        assertTrue(AmityCoreClient.getForYouFeedSetting().blockingGet().enabled)
        assertTrue(AmityCoreClient.getProductCatalogueSetting().blockingGet().enabled)
        // The module settings are live, so this waits for the ENFORCE mode that the "enforce"
        // string written in setUp should map to.
        val modules = AmityCoreClient.getModuleSettings().firstIn { it.enforcement == AmityModuleEnforcementMode.ENFORCE }
        assertEquals(true, modules.modules["chat"])
        val check = AmityCoreClient.getContentCheck().blockingGet()
        assertFalse(check.post()!!.text!!.allowed)
        assertTrue(check.message()!!.text!!.allowed)
        val link = AmityCoreClient.getShareableLinkConfiguration().blockingGet()
        assertEquals("https://share.example.com", link.domain)
        assertEquals("/post/{postId}", link.patterns["post"])
    }

    @Test
    fun validateUrlsAllowsListedDomainsOnly() {
        AmityCoreClient.validateUrls(listOf("https://www.example.com/a")).blockingAwait()
        // runCatching turns the expected failure into a value; a non-null exception means a domain
        // that is not on the allowlist was refused.
        assertNotNull(runCatching { AmityCoreClient.validateUrls(listOf("https://elsewhere.org")).blockingAwait() }.exceptionOrNull())
    }

    @Test
    fun validateTextsRefusesBlockedWords() {
        AmityCoreClient.validateTexts(listOf("hello there")).blockingAwait()
        assertNotNull(runCatching { AmityCoreClient.validateTexts(listOf("buy SPAM now")).blockingAwait() }.exceptionOrNull())
    }

    @Test
    fun linkPreviewReadsThePageMetaTags() {
        server.pages["article"] = """<html><head><title>Plain</title><meta property="og:title" content="An article">
            <meta property="og:description" content="About things"></head></html>"""
        val preview = AmityCoreClient.getLinkPreviewMetadata(server.pageUrl("article")).blockingGet()
        assertEquals("An article", preview.title)
        assertEquals("About things", preview.description)
    }

    @Test
    fun networkActivitiesTellTheRequestsMade() {
        // Only a finished request to the for-you-feed path passes. cache() and the empty subscribe
        // start listening before the request below is made, so it is not missed, and blockingGet
        // reads the same cached result.
        val activities = AmityCoreClient.observeNetworkActivities()
            .filter { it.request?.url?.contains("for-you-feed") == true && it.response != null }
            .timeout(10, TimeUnit.SECONDS).firstOrError().cache()
        activities.subscribe({}, {})
        AmityCoreClient.getForYouFeedSetting().blockingGet()
        assertEquals(200, activities.blockingGet().response!!.statusCode)
    }
}
