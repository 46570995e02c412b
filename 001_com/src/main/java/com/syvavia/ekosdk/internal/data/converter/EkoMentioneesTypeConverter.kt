/*
 * Room converts mention groups to and from JSON text with the shared EkoGson; null stays null in
 * both directions.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto

/**
 * Stores mention groups as a JSON array of {type, userIds}.
 */
class EkoMentioneesTypeConverter {

    @TypeConverter
    fun mentioneesToString(mentionees: List<EkoMentioneesDto>?): String? = mentionees?.let { EkoGson.get().toJson(it) }

    /**
     * TypeToken keeps the EkoMentioneesDto element type; with a raw List, Gson would build generic
     * maps.
     */
    @TypeConverter
    fun stringToMentionees(value: String?): List<EkoMentioneesDto>? =
        value?.let { EkoGson.get().fromJson(it, object : TypeToken<List<EkoMentioneesDto>>() {}.type) }
}
