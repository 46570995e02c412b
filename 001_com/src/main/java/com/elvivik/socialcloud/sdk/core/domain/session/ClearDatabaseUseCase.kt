package com.elvivik.socialcloud.sdk.core.domain.session

import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

class ClearDatabaseUseCase {

    /**
     * Wipes every table of the user database.
     */
    fun execute(): Completable = Completable.fromAction { UserDatabase.get().clearAllTables() }
}
