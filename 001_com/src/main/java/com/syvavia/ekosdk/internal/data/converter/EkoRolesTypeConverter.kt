/*
 * Room converts AmityRoles to and from JSON text with the shared EkoGson; null stays null both
 * ways.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles

/**
 * Stores role names as a JSON array.
 */
class EkoRolesTypeConverter {

    @TypeConverter
    fun ekoRolesToString(roles: AmityRoles?): String? = roles?.let { EkoGson.get().toJson(it) }

    /**
     * Decoded by class; malformed text makes Gson throw.
     */
    @TypeConverter
    fun stringToEkoRoles(value: String?): AmityRoles? = value?.let { EkoGson.get().fromJson(it, AmityRoles::class.java) }
}
