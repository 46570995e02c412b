package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.EkoFileEntity
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class EkoFileDao : EkoObjectDao<EkoFileEntity>() {

    @Query("SELECT * FROM `file` WHERE fileId = :fileId LIMIT 1")
    abstract fun getByIdNow(fileId: String): EkoFileEntity?

    @Query("SELECT * FROM `file` WHERE fileId = :fileId LIMIT 1")
    abstract fun getByIdImpl(fileId: String): io.reactivex.Flowable<EkoFileEntity>

    /**
     * Emits the stored file and again after every change to the file table; nothing while the row
     * is missing.
     */
    fun getById(fileId: String): Flowable<EkoFileEntity> = RxJavaBridge.toV3Flowable(getByIdImpl(fileId))

    @Query("DELETE FROM `file`")
    abstract override fun deleteAll()
}
