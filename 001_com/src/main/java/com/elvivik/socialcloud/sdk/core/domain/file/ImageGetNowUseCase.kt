package com.elvivik.socialcloud.sdk.core.domain.file

import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage

/**
 * The stored image of [fileId], or null when no file of that id is stored.
 */
class ImageGetNowUseCase {
    fun execute(fileId: String): AmityImage? = FileLocalDataStore().getFile(fileId)?.let { AmityImage(RawFileModelMapper().map(it)) }
}
