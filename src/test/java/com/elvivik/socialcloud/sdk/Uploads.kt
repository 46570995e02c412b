/*
 * Pushes a local file through an SDK upload call and blocks until it finishes, returning the
 * uploaded file. The bytes are written to a cache file whose Uri is handed to the caller's upload
 * function. Its Flowable is watched by a test subscriber while the main looper is idled on every
 * poll.
 */
package com.elvivik.socialcloud.sdk

import android.net.Uri
import android.os.Looper
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import io.reactivex.rxjava3.core.Flowable
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** Uploads [bytes] as a file named [name] through [upload], as an app does, and returns the uploaded file. */
fun <F : Any> upload(name: String, bytes: ByteArray, upload: (Uri) -> Flowable<AmityUploadResult<F>>): F {
    // The bytes go into a file in the app's cache directory, so the upload reads them through a
    // file Uri; a file of the same name is overwritten.
    val results = upload(Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) })).test()
    // Idling the main looper on each poll lets work queued on it run under Robolectric; the short
    // await turns true once the Flowable terminates.
    StandIn.await { shadowOf(Looper.getMainLooper()).idle(); results.await(20, TimeUnit.MILLISECONDS) }
    // Takes the last emitted result; the cast throws if the stream ended on any other result type,
    // and last() throws if nothing was emitted.
    return (results.values().last() as AmityUploadResult.COMPLETE<F>).getFile()
}

/** Uploads a small PNG image named [name]. */
fun uploadImage(name: String): AmityImage = upload(
    name, ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
) { AmityCoreClient.newFileRepository().uploadImage(it) }
