/*
 * Room access to chat settings; it binds the inherited deleteAll to emptying chat_settings.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.ChatSettingsEntity

@Dao
abstract class ChatSettingsDao : EkoObjectDao<ChatSettingsEntity>() {

    @Query("DELETE FROM chat_settings")
    abstract override fun deleteAll()
}
