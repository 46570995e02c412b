package com.elvivik.socialcloud.sdk.api.core.file

import android.net.Uri
import co.amity.rxupload.RxUploadService
import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.infra.upload.AmityAudioUploadService
import com.elvivik.socialcloud.sdk.infra.upload.AmityFileUploadService
import com.elvivik.socialcloud.sdk.infra.upload.AmityImageUploadService
import com.elvivik.socialcloud.sdk.infra.upload.AmityVideoUploadService
import com.elvivik.socialcloud.sdk.model.core.content.AmityContentFeedType
import com.elvivik.socialcloud.sdk.model.core.file.AmityAudio
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.AmityRawFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideoResolution
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadInfo
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.usecase.file.GetClipUrlUseCase
import com.syvavia.ekosdk.internal.usecase.file.VideoSourceMapper
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Repository to create and resolve files, handed out by AmityCoreClient.newFileRepository().
 * Each upload starts when subscribed and reports PROGRESS results, then one COMPLETE with the stored
 * file or one ERROR; [uploadId] names the upload for [cancelUpload] and [getUploadInfo].
 */
class AmityFileRepository {

    fun uploadImage(uri: Uri, uploadId: String? = null, isFullImage: Boolean = false, altText: String? = null): Flowable<AmityUploadResult<AmityImage>> =
        AmityImageUploadService.Builder().fileUri(uri).isFullImage(isFullImage)
            .apply { uploadId?.let(::uploadId); altText?.let(::altText) }.build().transfer()

    fun uploadFile(uri: Uri, uploadId: String? = null): Flowable<AmityUploadResult<AmityFile>> =
        AmityFileUploadService.Builder().fileUri(uri).apply { uploadId?.let(::uploadId) }.build().transfer()

    fun uploadAudio(uri: Uri, uploadId: String? = null): Flowable<AmityUploadResult<AmityAudio>> =
        AmityAudioUploadService.Builder().fileUri(uri).apply { uploadId?.let(::uploadId) }.build().transfer()

    fun uploadVideo(uri: Uri, feedType: AmityContentFeedType = AmityContentFeedType.POST, uploadId: String? = null): Flowable<AmityUploadResult<AmityVideo>> =
        AmityVideoUploadService.Builder().fileUri(uri).feedType(feedType).apply { uploadId?.let(::uploadId) }.build().transfer()

    /** Stops the running upload named [uploadId]; its stream completes with no further result. */
    fun cancelUpload(uploadId: String) = RxUploadService.cancel(uploadId)

    /** The progress of the running upload named [uploadId]; empty when none runs. */
    fun getUploadInfo(uploadId: String): Flowable<AmityUploadInfo> =
        RxUploadService.properties(uploadId).map(::AmityUploadInfo)

    /** The file of [fileId] as the server has it (stored locally too). */
    fun getFile(fileId: String): Single<AmityRawFile> = FileRepository().getRawFile(fileId)

    /** The video of [videoId]: the stored one, else read from the server; fails if it is no video. */
    fun getVideo(videoId: String): Single<AmityVideo> = Single.just(videoId).flatMap(VideoSourceMapper)

    /** The URL of a clip's video (named by its data's clipFileId) at [resolution], or its file URL. */
    fun getClipUrl(clipData: JsonObject, resolution: AmityVideoResolution? = null): Single<String> =
        GetClipUrlUseCase().execute(clipData, resolution)
}
