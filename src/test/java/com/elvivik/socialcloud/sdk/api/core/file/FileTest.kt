/*
 * Exercises the file repository's uploads and lookups against the server. Each test writes bytes
 * into the app cache dir, uploads them through a file Uri, and compares the result's metadata and
 * downloaded bytes with what was written. An upload is a Flowable of AmityUploadResult that gives
 * PROGRESS items and ends with COMPLETE or ERROR. results keeps the main looper running until the
 * stream ends; uploaded and failure then take its last item. error unwraps the AmityException from
 * a failed Single.
 */
package com.elvivik.socialcloud.sdk.api.core.file

import android.net.Uri
import android.os.Looper
import android.webkit.MimeTypeMap
import com.elvivik.socialcloud.sdk.StandIn
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileType
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideoResolution
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FileTest {

    /**
     * Created when the test instance is built, which is before setUp runs StandIn.setup and logs
     * in.
     */
    private val files = AmityCoreClient.newFileRepository()

    @Before
    fun setUp() {
        StandIn.setup()
        StandIn.login("filer")
        // Adds the mp3 to audio/mpeg mapping to Robolectric's MimeTypeMap; the audio upload's
        // getMimeType is checked against it.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg")
    }

    @After
    fun tearDown() = StandIn.logout()

    /**
     * Writes bytes to a file called name in the cache dir and returns its file Uri; a file of the
     * same name is overwritten.
     */
    private fun uriOf(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) })

    /**
     * Encodes a width by height RGB image as PNG, for example png(3, 2) gives a 3 by 2 image, so
     * each upload's width and height can be checked.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /** All results of an upload; the main looper runs meanwhile, as completion is told there. */
    private fun <T : Any> Flowable<T>.results(): List<T> {
        val subscriber = test()
        // Each poll idles the main looper, then waits 20 ms for the subscriber to terminate;
        // StandIn.await repeats this until it has.
        StandIn.await { shadowOf(Looper.getMainLooper()).idle(); subscriber.await(20, TimeUnit.MILLISECONDS) }
        subscriber.assertNoErrors()
        return subscriber.values()
    }

    private fun <F : Any> Flowable<AmityUploadResult<F>>.uploaded(): F {
        val results = results()
        (results.last() as? AmityUploadResult.ERROR)?.let { throw it.error }
        assertTrue(results.dropLast(1).all { it is AmityUploadResult.PROGRESS })
        return (results.last() as AmityUploadResult.COMPLETE<F>).getFile()
    }

    private fun <F : Any> Flowable<AmityUploadResult<F>>.failure(): AmityException =
        (results().last() as AmityUploadResult.ERROR).error

    private fun download(url: String): ByteArray = URL(url).readBytes()

    /**
     * Gives the AmityException itself, or the cause when blockingGet threw a wrapper; the !! makes
     * a Single that succeeds fail the test.
     */
    private fun <T : Any> Single<T>.error(): Throwable = runCatching { blockingGet() }.exceptionOrNull()!!.let { it as? AmityException ?: it.cause!! }

    @Test
    fun uploadsImagesServedAtEachSize() {
        // Index 0 is a 3 by 2 full image and index 1 a 5 by 7 image that is not full; the URL of
        // every size must serve the uploaded bytes unchanged.
        listOf(png(3, 2), png(5, 7)).forEachIndexed { i, bytes ->
            val image: AmityImage = files.uploadImage(uriOf("image$i.png", bytes), isFullImage = i == 0).uploaded()
            assertEquals(if (i == 0) 3 else 5, image.getWidth())
            assertEquals(if (i == 0) 2 else 7, image.getHeight())
            assertEquals(i == 0, image.isFullImage())
            AmityImage.Size.values().forEach { size ->
                assertArrayEquals(bytes, download(image.getUrl(size)!!))
            }
        }
    }

    @Test
    fun uploadsFilesAndAudioAndGetsTheirInfo() {
        val text = "hello files".toByteArray()
        // 70_000 bytes counting 0, 1, 2 and so on, wrapped by toByte, so any change in the content
        // shows in the downloaded bytes.
        val sound = ByteArray(70_000) { it.toByte() }
        val file = files.uploadFile(uriOf("notes.txt", text)).uploaded()
        val audio = files.uploadAudio(uriOf("voice.mp3", sound)).uploaded()
        listOf<Pair<AmityFileInfo, ByteArray>>(file to text, audio to sound).forEach { (uploaded, bytes) ->
            val info = files.getFile(uploaded.getFileId()).blockingGet()
            assertEquals(uploaded.url, info.fileUrl)
            assertEquals(bytes.size.toLong(), uploaded.getFileSize())
            assertArrayEquals(bytes, download(uploaded.url!!))
        }
        assertEquals("notes.txt", file.getFileName())
        assertEquals("txt", file.getFileExtension())
        assertEquals(AmityFileType.FILE, file.rawFile.fileType)
        assertEquals(AmityFileType.AUDIO, audio.rawFile.fileType)
        assertEquals("audio/mpeg", audio.getMimeType())
    }

    @Test
    fun uploadsVideosAndResolvesTheirClips() {
        // Two videos with different sizes and fill bytes. Only ORIGINAL is expected, so asking for
        // RES_720 must fail with ITEM_NOT_FOUND.
        listOf(ByteArray(40_000) { 1 }, ByteArray(90_000) { 2 }).forEachIndexed { i, bytes ->
            val video = files.uploadVideo(uriOf("clip$i.mp4", bytes)).uploaded()
            assertEquals(listOf(AmityVideoResolution.ORIGINAL), video.getResolutions())
            assertEquals(video.url, files.getVideo(video.getFileId()).blockingGet().url)
            val clip = JsonObject().apply { addProperty("clipFileId", video.getFileId()) }
            // With no resolution given, the clip URL must serve the uploaded bytes.
            assertArrayEquals(bytes, download(files.getClipUrl(clip).blockingGet()))
            assertEquals(video.url, files.getClipUrl(clip, AmityVideoResolution.ORIGINAL).blockingGet())
            val missing = files.getClipUrl(clip, AmityVideoResolution.RES_720).error() as AmityException
            assertEquals(AmityError.ITEM_NOT_FOUND.code, missing.code)
        }
    }

    @Test
    fun aVideoPastTheSizeLimitIsNotSent() {
        val big = File(RuntimeEnvironment.getApplication().cacheDir, "big.mp4")
        // setLength gives the file 1_000_000_001 bytes without writing them; the upload is
        // expected to stop with FILE_SIZE_EXCEEDED.
        RandomAccessFile(big, "rw").use { it.setLength(1_000_000_001L) }
        val error = files.uploadVideo(Uri.fromFile(big)).failure()
        assertEquals(AmityError.FILE_SIZE_EXCEEDED.code, error.code)
        big.delete()
    }

    @Test
    fun aMissingFileOrUnknownIdFails() {
        val missing = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "gone.txt"))
        // A Uri to a file that was never written fails with UNKNOWN, for a file upload and an
        // image upload alike.
        assertEquals(AmityError.UNKNOWN.code, files.uploadFile(missing).failure().code)
        assertEquals(AmityError.UNKNOWN.code, files.uploadImage(missing).failure().code)
        val unknown = files.getFile("no-such-file").error() as AmityException
        assertEquals(AmityError.ITEM_NOT_FOUND.code, unknown.code)
        val notAnImage = files.uploadImage(uriOf("fake.png", "not an image".toByteArray())).failure()
        // Bytes that are not an image get past the client and are refused by the server with HTTP
        // 400.
        assertEquals(400, notAnImage.httpStatusCode)
    }

    @Test
    fun cancelStopsAnUpload() {
        // The first PROGRESS cancels "up-1", so the stream is expected to end with PROGRESS items
        // only, with no COMPLETE or ERROR.
        val results = files.uploadFile(uriOf("large.bin", ByteArray(8_000_000)), uploadId = "up-1")
            .doOnNext { if (it is AmityUploadResult.PROGRESS) files.cancelUpload("up-1") }
            .results()
        assertTrue(results.isNotEmpty() && results.all { it is AmityUploadResult.PROGRESS })
        // After the cancel, getUploadInfo gives no value for the id within a second.
        assertTrue(files.getUploadInfo("up-1").test().awaitDone(1, TimeUnit.SECONDS).values().isEmpty())
    }
}
