package com.elvivik.socialcloud.sdk.core.domain.file

import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile

/**
 * The stored file of [fileId], or null when no file of that id is stored.
 */
class FileGetUseCase {
    fun execute(fileId: String): AmityFile? = FileLocalDataStore().getFile(fileId)?.let { AmityFile(RawFileModelMapper().map(it)) }
}
