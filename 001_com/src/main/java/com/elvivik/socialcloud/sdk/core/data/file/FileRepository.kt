package com.elvivik.socialcloud.sdk.core.data.file

import com.elvivik.socialcloud.sdk.model.core.file.AmityRawFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import io.reactivex.rxjava3.core.Single

class FileRepository {

    /** The stored video of [videoId]; null when no video of that id is stored. */
    fun getVideo(videoId: String): AmityVideo? =
        FileLocalDataStore().getFile(videoId)?.let { AmityVideo.from(RawFileModelMapper().map(it)) }

    /** Fetches the file from the server, stores it and gives it; errors as AmityException. */
    fun getRawFile(fileId: String): Single<AmityRawFile> =
        FileRemoteDataStore().getFile(fileId)
            .map { FileEntityMapper().map(listOf(it)) }
            .flatMap { entities -> FileLocalDataStore().saveFiles(entities).toSingleDefault(entities.first()) }
            .map(RawFileModelMapper()::map)
}
