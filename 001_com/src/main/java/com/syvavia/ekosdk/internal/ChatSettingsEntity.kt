/*
 * Keeps the network's chat setting as a Room row in chat_settings, keyed by default with the fixed
 * CHAT_SETTINGS_ID.
 */
package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.syvavia.ekosdk.EkoObject

@Entity(tableName = "chat_settings")
class ChatSettingsEntity : EkoObject() {

    @PrimaryKey
    var settingId = CHAT_SETTINGS_ID

    var enabled = false

    /**
     * Returns the primary key, so the object's id is that same fixed value.
     */
    override fun getId(): String {
        return settingId
    }

    companion object {
        const val CHAT_SETTINGS_ID = "CHAT_SETTINGS_ID"
    }
}
