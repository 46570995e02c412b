/*
 * Turns a raw file into a video, and fails the Rx chain with an exception when AmityVideo.from
 * yields null.
 */
package com.syvavia.ekosdk.internal.usecase.file

import com.elvivik.socialcloud.sdk.model.core.file.AmityRawFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import io.reactivex.rxjava3.functions.Function

internal object VideoFromRawFileMapper : Function<AmityRawFile, AmityVideo> {
    override fun apply(rawFile: AmityRawFile): AmityVideo {
        return AmityVideo.from(rawFile) ?: throw Exception("Video is unavailable")
    }
}
