package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.google.gson.JsonObject
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class EkoUserDao : EkoObjectDao<UserEntity>() {

    @Query("SELECT * FROM `user` WHERE userId = :userId LIMIT 1")
    abstract fun getByIdNow(userId: String): UserEntity?

    @Query("SELECT * FROM `user` WHERE userId = :userId LIMIT 1")
    abstract fun getByIdImpl(userId: String): io.reactivex.Flowable<UserEntity>

    /**
     * Emits the stored user and again after every change to the user table; nothing while the row
     * is missing.
     */
    fun getById(userId: String): Flowable<UserEntity> = RxJavaBridge.toV3Flowable(getByIdImpl(userId))

    /** The stored users of [userIds], again after every change to the user table. */
    @Query("SELECT * FROM `user` WHERE userId IN (:userIds)")
    abstract fun getByIds(userIds: List<String>): Flowable<List<UserEntity>>

    /** Stores the flags of a user that is already stored; an unknown user is left out. */
    @Query("UPDATE `user` SET flagCount = :flagCount, hashFlag = :hashFlag WHERE userId = :userId")
    abstract fun updateFlag(userId: String, flagCount: Int, hashFlag: JsonObject?)

    @Query("DELETE FROM `user`")
    abstract override fun deleteAll()
}
