package com.syvavia.ekosdk.internal.usecase.file

import com.elvivik.socialcloud.sdk.core.data.file.FileRepository
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

internal object VideoSourceMapper : Function<String, SingleSource<out AmityVideo>> {
    /**
     * A stored video is emitted as is, without reading the raw file. The fallback fails if the raw
     * file cannot be read as a video.
     */
    override fun apply(videoId: String): SingleSource<out AmityVideo> {
        // Falls back to the raw file when no video is stored for this id
        return FileRepository().getVideo(videoId)
            ?.run { Single.just(this) }
            ?: FileRepository().getRawFile(videoId)
                .map(VideoFromRawFileMapper)
    }
}
