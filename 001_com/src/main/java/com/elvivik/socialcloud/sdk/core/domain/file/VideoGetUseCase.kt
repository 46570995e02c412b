package com.elvivik.socialcloud.sdk.core.domain.file

import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo

/**
 * The stored video of [fileId], or null when no file of that id is stored.
 */
class VideoGetUseCase {
    fun execute(fileId: String): AmityVideo? = FileLocalDataStore().getFile(fileId)?.let { AmityVideo.from(RawFileModelMapper().map(it)) }
}
