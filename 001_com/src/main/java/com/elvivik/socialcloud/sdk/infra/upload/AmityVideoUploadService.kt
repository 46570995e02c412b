/*
 * Checks a video's length and size on the device, then posts it with its access and feed types and
 * turns the uploader's reports into AmityVideo results. The checks run inside
 * makeUploadServiceRequest, which transfer calls on each subscription, not at build. A rejected
 * video comes out as an ERROR value in the stream, as a failed upload does, not as a stream error.
 */
package com.elvivik.socialcloud.sdk.infra.upload

import android.media.MediaPlayer
import android.net.Uri
import co.amity.rxupload.extension.upload
import com.elvivik.socialcloud.sdk.core.file.MAX_DURATION
import com.elvivik.socialcloud.sdk.core.file.MAX_SIZE
import com.elvivik.socialcloud.sdk.core.file.MULTIPART_DATA_KEY
import com.elvivik.socialcloud.sdk.core.file.UPLOAD_VIDEO_PATH
import com.elvivik.socialcloud.sdk.model.core.content.AmityContentFeedType
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.syvavia.ekosdk.internal.util.AppContext
import io.reactivex.rxjava3.core.Flowable

/**
 * Uploads a video from a content URI to the videos endpoint for a feed type, reporting progress and
 * then the stored AmityVideo. A video over 1 GB or 2 hours, or one whose size can't be read, gives
 * one FILE_SIZE_EXCEEDED error and is not sent.
 */
internal class AmityVideoUploadService private constructor(
        private val uri: Uri,
        private val uploadId: String?,
        private val feedType: AmityContentFeedType?,
) : AmityUploadService<AmityUploadResult<AmityVideo>>() {

    /**
     * feedType stays null when the builder's feedType isn't called, and the null is still put in
     * the map.
     */
    override fun getUploadParams(): Map<String, Any?> =
        mapOf("accessType" to accessType.apiKey, "feedType" to feedType?.apiKey)

    override fun getUploadHeaders(): Map<String, String> = emptyMap()

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityVideo>> {
        val context = AppContext.get()
        // A duration that can't be read counts as within the limit.
        val duration = runCatching {
            // MediaPlayer gives milliseconds. A null player, for a file it can't open, throws
            // inside runCatching and so also counts as 0.
            MediaPlayer.create(context, uri).run { duration.toLong().also { release() } }
        }.getOrDefault(0L)
        // No descriptor, a thrown error or an unknown length of -1 leaves size null or negative,
        // and such a video is rejected below.
        val size = runCatching { context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull()
        // For example, an unreadable duration of 0 with a size of 5000 bytes passes when MAX_SIZE
        // is larger, while a size of -1 is rejected whatever the duration.
        if (duration > MAX_DURATION || size == null || size < 0 || size > MAX_SIZE) {
            return Flowable.just(AmityUploadResult.ERROR(
                AmityException.create("File size exceeded!", null, AmityError.FILE_SIZE_EXCEEDED)))
        }
        // Unlike the file and audio services, this one names the multipart field through
        // MULTIPART_DATA_KEY.
        return uri.upload(
            context = context,
            url = UPLOAD_VIDEO_PATH,
            headers = uploadHeaders,
            params = uploadParams,
            uploadId = uploadId,
            multipartDataKey = MULTIPART_DATA_KEY,
        ).toUploadResults(::AmityVideo)
    }

    class Builder {
        private lateinit var uri: Uri
        private var uploadId: String? = null
        private var feedType: AmityContentFeedType? = null

        internal fun fileUri(uri: Uri) = apply { this.uri = uri }
        fun uploadId(uploadId: String) = apply { this.uploadId = uploadId }
        fun feedType(feedType: AmityContentFeedType) = apply { this.feedType = feedType }
        fun build(): AmityVideoUploadService = AmityVideoUploadService(uri, uploadId, feedType)
    }
}
