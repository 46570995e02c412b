package com.elvivik.socialcloud.sdk.core.data.user.flag

import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

internal class UserFlagLocalDataStore {

    /** Writes the flags onto the stored users, so save the users first. */
    fun saveFlags(flags: List<UserEntity>): Completable = Completable.fromAction {
        val dao = UserDatabase.get().userDao()
        flags.forEach { dao.updateFlag(it.userId, it.flagCount, it.hashFlag) }
    }
}
