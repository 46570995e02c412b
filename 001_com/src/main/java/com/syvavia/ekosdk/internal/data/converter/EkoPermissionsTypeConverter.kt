/*
 * Room converts AmityPermissions to and from JSON text with the shared EkoGson; null stays null
 * both ways.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions

/**
 * Stores permission names as a JSON array.
 */
class EkoPermissionsTypeConverter {

    @TypeConverter
    fun ekoPermissionsToString(permissions: AmityPermissions?): String? = permissions?.let { EkoGson.get().toJson(it) }

    /**
     * Decoded straight to AmityPermissions by its class; malformed text makes Gson throw.
     */
    @TypeConverter
    fun stringToEkoPermissions(value: String?): AmityPermissions? =
        value?.let { EkoGson.get().fromJson(it, AmityPermissions::class.java) }
}
