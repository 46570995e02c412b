/*
 * Two Robolectric tests create posts and comments, change them through the older editor and
 * selector builders, and then check what the repositories return. Posts come from post, and images
 * come from image, which writes a tiny PNG, uploads it and turns the main looper until the upload
 * ends. For posts, edited then waits on the stream from getPost until the change shows. Every test
 * runs between StandIn.setup with a login as a fresh name and StandIn.logout, so me is the id that
 * the edits mention.
 */
package com.elvivik.socialcloud.sdk.older

import android.net.Uri
import android.os.Looper
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.AmityTextPostEditor
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentCreateTypeSelector
import com.elvivik.socialcloud.sdk.social.comment.AmityTextCommentEditOption
import com.elvivik.socialcloud.sdk.social.comment.AmityTextCommentEditor
import com.google.gson.JsonObject
import com.syvavia.ekosdk.feed.edit.AmityImagePostEditor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** The older (RxJava 2) editors and comment type selector, as an app calls them. */
@RunWith(RobolectricTestRunner::class)
class OlderSocialTest {

    /**
     * Lazy, so the repository is first made inside a test, after setUp has run StandIn.setup and
     * the login.
     */
    private val posts by lazy { AmitySocialClient.newPostRepository() }
    private lateinit var me: String

    @Before
    fun setUp() {
        StandIn.setup()
        // The prefix plus the first 8 characters of a random UUID, so each test run logs in under
        // a different name.
        me = "older-" + UUID.randomUUID().toString().take(8)
        StandIn.login(me)
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Builds and sends the post, then blocks until the created post comes back.
     */
    private fun post(text: String): AmityPost = posts.createPost().targetMe().text(text).build().post().blockingGet()

    private fun image(name: String): AmityImage {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // Encodes a 2 by 3 RGB image as PNG in memory and writes those bytes to the file.
        file.writeBytes(ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray())
        val results = AmityCoreClient.newFileRepository().uploadImage(Uri.fromFile(file)).test()
        // Under Robolectric, work posted to the main looper runs when the test idles it, so each
        // pass idles it before waiting up to 20 ms for the upload.
        StandIn.await { shadowOf(Looper.getMainLooper()).idle(); results.await(20, TimeUnit.MILLISECONDS) }
        // Takes the last value emitted; if the upload ended in any other state, the cast throws
        // ClassCastException.
        return (results.values().last() as AmityUploadResult.COMPLETE<AmityImage>).getFile()
    }

    /**
     * Skips values until the edit flag is set; after 10 s with no match, the timeout fails the
     * test.
     */
    private fun edited(postId: String): AmityPost =
        posts.getPost(postId).filter { it.isEdited() }.timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun editsTextAndImagePosts() {
        val text = post("draft")
        val pictures = post("pictures to come")
        val metadata = JsonObject().apply { addProperty("mood", "done") }

        AmityTextPostEditor.Builder(text.getPostId()).text("final").metadata(metadata).mentionUsers(listOf(me)).build().apply()
            .blockingAwait()
        AmityImagePostEditor.Builder(pictures.getPostId()).text("two pictures").attachments(listOf(image("a.png"), image("b.png"))).build()
            .apply().blockingAwait()

        val final = edited(text.getPostId())
        assertEquals(AmityPost.Data.TEXT("final", null), final.getData())
        assertEquals(metadata, final.getMetadata())
        assertEquals(listOf(me), final.getMentionedUserIds())
        val withImages = edited(pictures.getPostId())
        assertEquals(AmityPost.Data.TEXT("two pictures", null), withImages.getData())
        // One image child for each uploaded attachment, in the order they were given.
        assertEquals(listOf(AmityPost.DataType.IMAGE, AmityPost.DataType.IMAGE), withImages.getChildren().map { it.getDataType() })
        // test() catches the error instead of throwing it, so assertError can check that a blank
        // id gives IllegalArgumentException.
        AmityTextPostEditor.Builder(" ").text("lost").build().apply().test().apply { awaitTerminalEvent(10, TimeUnit.SECONDS) }
            .assertError(IllegalArgumentException::class.java)
    }

    @Test
    fun createsCommentsThroughTheTypeSelectorAndEditsThem() {
        val postId = post("to comment on").getPostId()
        // Each text becomes a comment that refers to postId, and the two results are destructured
        // in order.
        val (first, second) = listOf("first", "second").map {
            AmityCommentCreateTypeSelector("post", postId).text(it).build().send().blockingGet()
        }
        assertEquals(listOf(postId, postId), listOf(first, second).map { it.getReferenceId() })

        // The two lines take different edit entry points, and each blocks on the edited comment
        // that apply returns.
        val one = AmityTextCommentEditOption(first.getCommentId()).text("first, edited").build().apply().blockingGet()
        val two = AmityTextCommentEditor.Builder(second.getCommentId()).text("second, edited").mentionUsers(listOf(me)).build().apply()
            .blockingGet()

        assertEquals(listOf("first, edited", "second, edited"), listOf(one, two).map { it.getText() })
        assertEquals(listOf(me), two.getMentionedUserIds())
        AmityTextCommentEditOption(" ").text("lost").build().apply().test().apply { awaitTerminalEvent(10, TimeUnit.SECONDS) }
            .assertError(IllegalArgumentException::class.java)
    }
}
