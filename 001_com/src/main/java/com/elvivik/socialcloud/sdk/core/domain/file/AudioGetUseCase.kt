package com.elvivik.socialcloud.sdk.core.domain.file

import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.model.core.file.AmityAudio

/**
 * The stored audio of [fileId], or null when no file of that id is stored.
 */
class AudioGetUseCase {
    fun execute(fileId: String): AmityAudio? = FileLocalDataStore().getFile(fileId)?.let { AmityAudio(RawFileModelMapper().map(it)) }
}
