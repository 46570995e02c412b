/*
 * Writes and reads stored file entities through the user database's file DAO.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

class FileLocalDataStore {

    fun saveFiles(files: List<EkoFileEntity>): Completable {
        return Completable.fromAction { UserDatabase.get().fileDao().insert(files) }
    }

    /**
     * Reads at once on the calling thread, with no Rx wrapper.
     */
    fun getFile(fileId: String): EkoFileEntity? = UserDatabase.get().fileDao().getByIdNow(fileId)
}
