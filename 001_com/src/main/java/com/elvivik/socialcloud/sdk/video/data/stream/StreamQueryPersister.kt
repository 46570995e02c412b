/*
 * Writes a stream answer to the local database in three steps: files, then users, then streams.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.syvavia.ekosdk.internal.api.mapper.EkoStreamEntityMapper
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

/**
 * Stores the files and users of a stream answer before its streams, so each stream finds its
 * thumbnail and creator.
 */
class StreamQueryPersister : QueryPersister<EkoStreamListDto>() {

    override fun persist(dto: EkoStreamListDto): Completable {
        // The steps are chained with andThen, so each one starts only after the previous one
        // completes. A failed step ends the chain before the streams are written.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(Completable.fromAction {
                val dao = UserDatabase.get().streamDao()
                val mapper = EkoStreamEntityMapper.MAPPER
                // The reads and the save run in one transaction, so each lookup of a stored stream
                // and the write that follows see the same rows.
                UserDatabase.get().runInTransaction {
                    // A stream already stored is merged into its stored copy through
                    // mapper.update. A new stream is saved as mapped.
                    dao.save(dto.streams.map(mapper::map).map { stream -> dao.getByIdNow(stream.streamId)?.let { mapper.update(it, stream) } ?: stream })
                }
            })
    }
}
