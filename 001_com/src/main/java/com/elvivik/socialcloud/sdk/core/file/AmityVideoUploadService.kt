/*
 * Checks a video's duration and size, then uploads it as multipart to the video endpoint. Each
 * intermediate event becomes a PROGRESS result. The 100% event is parsed into a file entity,
 * stored in the user database on the io scheduler, and emitted as COMPLETE. Upload errors are
 * emitted as ERROR items rather than ending the stream with an error. Instances come only from
 * Builder, and fileUri must be called before build.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.net.Uri

import co.amity.rxupload.extension.upload

import com.elvivik.socialcloud.sdk.core.AmityVideo
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.AmityContentFeedType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.EkoFileDao
import com.syvavia.ekosdk.internal.util.AppContext

import io.reactivex.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class AmityVideoUploadService private constructor(val uri: Uri, val uploadId: String?, val feedType: AmityContentFeedType? = null) :
    AmityUploadService<AmityUploadResult<out AmityVideo>>() {

    override val uploadParams: Map<String, Any>
        get() {
            return if (feedType != null) {
                // The feed type's apiKey is sent under the key AmityContentFeedType.apiKey; with
                // no feed type no params are sent.
                mapOf(AmityContentFeedType.apiKey to feedType.apiKey)
            } else {
                mapOf()
            }
        }

    override val uploadHeaders: Map<String, Any>
        get() = mapOf()

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<out AmityVideo>> {
        val resolver = AppContext.get().contentResolver
        // If the duration can't be read, the video is treated as within the limit
        val isValidDurationTime = try {
            // The player is reset and released right after reading the duration; a null player
            // from create() fails on the duration read and lands in the catch.
            val mediaDuration = MediaPlayer.create(AppContext.get(), uri).run {
                duration.toLong().apply {
                    reset()
                    release()
                }
            }
            // Duration is in milliseconds, so a 3-hour video (10,800,000 ms) fails against the
            // 7,200,000 ms limit.
            mediaDuration <= MAX_DURATION
        } catch (error: Exception ) {
            true
        }
        val fileDescriptor: AssetFileDescriptor? = resolver.openAssetFileDescriptor(uri, "r")
        // A null descriptor gives a null size, which the check below rejects.
        val fileSize: Long? = fileDescriptor?.length
        fileDescriptor?.close()
        // Too long a duration, an unknown size and an oversize file all produce the same
        // FILE_SIZE_EXCEEDED error; for example, 1,500,000,000 bytes exceeds MAX_SIZE of
        // 1,000,000,000.
        return if (isValidDurationTime && fileSize != null && fileSize <= MAX_SIZE) {
            uri.upload(
                url = UPLOAD_VIDEO_PATH,
                headers = uploadHeaders,
                params = uploadParams,
                context = AppContext.get(),
                uploadId = uploadId,
                multipartDataKey = MULTIPART_DATA_KEY
            )
                .flatMap {
                    // Only the final event carries the response body that is parsed into the file
                    // entity.
                    if (it.progress == 100) {
                        Single.fromCallable {
                            val fileEntity = parseEkoFileEntity(it.responseBody)
                            val fileDao: EkoFileDao = UserDatabase.get().fileDao()
                            // The local uri path is saved on the entity before insert, so the
                            // stored row and the emitted AmityVideo point at the local file.
                            fileEntity.filePath = it.uri.path
                            fileDao.insert(fileEntity)
                            fileEntity
                        }
                            .subscribeOn(Schedulers.io())
                            .flatMapPublisher { fileEntity ->
                                Flowable.just(
                                    AmityUploadResult.COMPLETE(
                                        AmityVideo(
                                            videoFileId = fileEntity.fileId,
                                            videoFilePath = fileEntity.filePath,
                                            info = it,
                                        )
                                    )
                                )
                            }
                    } else {
                        Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(it)))
                    }
                }
                .onErrorReturn {
                    // The error message is expected to hold the JSON error body; otherwise the
                    // default Unknown exception is used.
                    val exception = parseErrorResponse(it.message)
                    AmityUploadResult.ERROR(exception)
                }
                .toV2()
        } else {
            val exception =
                AmityException.create("File size exceeded!", null, AmityError.FILE_SIZE_EXCEEDED)
            Flowable.just(AmityUploadResult.ERROR(exception))
        }
    }

    class Builder {

        /**
         * Stays uninitialized until fileUri is called; build() without it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var uri: Uri
        private var uploadId: String? = null
        private var feedType: AmityContentFeedType? = null

        internal fun fileUri(uri: Uri) = apply {
            this.uri = uri
        }

        fun uploadId(uploadId: String) = apply {
            this.uploadId = uploadId
        }

        fun feedType(feedType: AmityContentFeedType) = apply {
            this.feedType = feedType
        }

        fun build() = AmityVideoUploadService(uri, uploadId,feedType)
    }
}
