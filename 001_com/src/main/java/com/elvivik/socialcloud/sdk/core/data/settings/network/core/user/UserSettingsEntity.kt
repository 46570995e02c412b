/*
 * Keeps the network's user settings as one Room row in user_settings and turns it into the public
 * settings model.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.core.user

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.model.core.settings.AmityCoreUserSettings
import com.syvavia.ekosdk.EkoObject

@Entity(tableName = "user_settings")
class UserSettingsEntity : EkoObject() {

    /**
     * Every instance starts with this same key, so the table holds at most one settings row.
     */
    @PrimaryKey
    var settingId = USER_SETTINGS_ID

    var isPresenceEnabled = false

    override fun getId(): String = settingId

    fun toModel() = AmityCoreUserSettings(isPresenceEnabled)

    companion object {
        const val USER_SETTINGS_ID = "USER_SETTINGS_ID"
    }
}
