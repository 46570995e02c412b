/*
 * Checks that the curated-content repository returns a topic's pool of posts in the order the
 * server stores them, cut to a limit, and that it fails for an unknown topic. Each test logs in as
 * "cora" in setUp and logs out in tearDown, so the posts created here belong to that user.
 */
package com.elvivik.socialcloud.sdk.api.core

import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.StandIn.API_KEY
import com.elvivik.socialcloud.sdk.StandIn.server
import com.elvivik.socialcloud.sdk.api.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.addCuratedTopic
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CuratedContentTest {

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("cora")
    }

    @After
    fun tearDown() = StandIn.logout()

    @Test
    fun getsAPoolsPostsInItsOrderUpToTheLimit() {
        val posts = AmitySocialClient.newPostRepository()
        val ids = listOf("one", "two", "three").map { posts.createPost().targetMe().text(it).build().post().blockingGet().getPostId() }
        // The pool is stored as three, one, two, so a limit of 2 must yield "three" then "one"
        // rather than creation order.
        val topicId = server.store.addCuratedTopic(API_KEY, "Picks", listOf(ids[2], ids[0], ids[1]))
        val repository = AmityCoreClient.newCuratedContentRepository()

        val pool = repository.getPool(topicId, 2).blockingGet()
        assertEquals(listOf(topicId, "Picks", "3"), listOf(pool.topic.topicId, pool.topic.topicName, pool.topic.poolSize.toString()))
        assertEquals(listOf("three", "one"), pool.posts.map { (it.getData() as AmityPost.Data.TEXT).text })
        // Without a limit the whole pool of 3 comes back.
        assertEquals(3, repository.getPool(topicId).blockingGet().posts.size)
        repository.getPool("missing").test().awaitDone(10, TimeUnit.SECONDS).assertError(AmityException::class.java)
    }
}
