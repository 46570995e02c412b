package com.syvavia.ekosdk.internal.usecase.file

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideoResolution
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

/**
 * File-private key; callers outside this file cannot reference it.
 */
private const val CLIP_FILE_ID_KEY = "clipFileId"

/**
 * The URL of the video a clip's data names under clipFileId: the stored video, else the file read
 * from the server. A null resolution gives the file URL; a resolution the video lacks, or data with
 * no clip file, fails with ITEM_NOT_FOUND.
 */
internal class GetClipUrlUseCase {

    fun execute(clipData: JsonObject, resolution: AmityVideoResolution? = null): Single<String> {
        val clipFileId = clipData.get(CLIP_FILE_ID_KEY)?.takeIf { it.isJsonPrimitive }?.asString
            ?: return Single.error(unavailable("Clip has no video file"))
        return Single.just(clipFileId)
            .flatMap(VideoSourceMapper)
            .flatMap { video ->
                video.getVideoUrl(resolution)?.let { Single.just(it) }
                    ?: Single.error(unavailable("Clip url is unavailable"))
            }
    }

    private fun unavailable(message: String) = AmityException.create(message, null, AmityError.ITEM_NOT_FOUND)
}
