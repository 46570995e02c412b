/*
 * Hands out upload-service builders that already hold a file Uri, one per media kind, and exposes
 * control over uploads that are already running. The caller finishes each builder (for example
 * with uploadId, then build()), and the resulting service performs the upload. That same upload id
 * is the key that cancelUpload and getUploadInfo pass straight to RxUploadService. The
 * two-argument uploadVideo also sets a feed type inside apply, so the builder itself is still what
 * gets returned.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.net.Uri
import co.amity.rxupload.RxUploadService
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.AmityContentFeedType
import io.reactivex.Flowable

/**
 * Holds no state, so every call returns a new, independent builder, and calls can happen in any
 * order.
 */
class AmityFileRepository {
    /**
     * Returns a AmityFileUploadService.Builder object that can be used to build a AmityFileUploadService
     * that provides functions for generic file uploading
     * @param uri Uri of the file to be uploaded
     * @return AmityFileUploadService.Builder
     */
    fun uploadFile(uri: Uri) = AmityFileUploadService.Builder().fileUri(uri)

    /**
     * Returns a AmityImageUploadService.Builder object that can be used to build a AmityImageUploadService
     * that provides functions for image uploading
     * @param uri Uri of the file to be uploaded
     * @return AmityImageUploadService.Builder
     */
    fun uploadImage(uri: Uri) = AmityImageUploadService.Builder().fileUri(uri)

    /**
     * Returns a AmityAudioUploadService.Builder object that can be used to build a AmityAudioUploadService
     * that provides functions for audio uploading
     * @param uri Uri of the file to be uploaded
     * @return AmityAudioUploadService.Builder
     */
    fun uploadAudio(uri: Uri) = AmityAudioUploadService.Builder().fileUri(uri)

    /**
     * Returns a AmityVideoUploadService.Builder object that can be used to build a AmityVideoUploadService
     * that provides functions for video uploading
     * @param uri Uri of the file to be uploaded
     * @return AmityVideoUploadService.Builder
     */
    @Deprecated(message = "Please use uploadVideo(uri: Uri, feedType: AmityContentFeedType instead")
    fun uploadVideo(uri: Uri) = AmityVideoUploadService.Builder().fileUri(uri)

    /**
     * Returns a AmityVideoUploadService.Builder object that can be used to build a AmityVideoUploadService
     * that provides functions for video uploading
     * @param uri Uri of the file to be uploaded
     * @param feedType that is belonged to content
     * @return AmityVideoUploadService.Builder
     */
    fun uploadVideo(uri: Uri, feedType: AmityContentFeedType) = AmityVideoUploadService.Builder().fileUri(uri).apply { feedType(feedType) }

    /**
     * Cancels an ongoing file upload.
     * @param uploadId A unique [uploadId].
     */
    fun cancelUpload(uploadId: String) {
        // The id must match the one given to a builder's uploadId for this call to reach that
        // upload.
        RxUploadService.cancel(uploadId)
    }

    /**
     * Gets the file properties from the specified [uploadId].
     * @param uploadId A unique [uploadId].
     * @return AmityUploadInfo of the target file
     */
    fun getUploadInfo(uploadId: String): Flowable<AmityUploadInfo> =
        RxUploadService.properties(uploadId)
            .map { AmityUploadInfo(it) }.toV2()
}
