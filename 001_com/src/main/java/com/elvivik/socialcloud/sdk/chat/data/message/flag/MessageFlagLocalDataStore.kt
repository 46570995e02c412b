/*
 * Stores and reads per-message flag records in the database's message marker table.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.flag

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.MessageFlagEntity
import io.reactivex.rxjava3.core.Completable

internal class MessageFlagLocalDataStore {

    fun saveFlags(flags: List<MessageFlagEntity>): Completable =
        Completable.fromAction { UserDatabase.get().messageMarkerDao().insertFlags(flags) }

    /**
     * Reads on the calling thread. A message with no stored record counts as not flagged.
     */
    fun isFlaggedByMe(messageId: String): Boolean =
        UserDatabase.get().messageMarkerDao().getFlagNow(messageId)?.isFlaggedByMe ?: false
}
