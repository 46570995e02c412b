/*
 * Room converts EkoCategoryIds to and from JSON text with the shared EkoGson; null stays null in
 * both directions.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.syvavia.ekosdk.EkoCategoryIds

/**
 * Stores category ids as a JSON array of strings.
 */
class EkoCategoryIdsTypeConverter {

    /**
     * The ids are flattened with toList before encoding.
     */
    @TypeConverter
    fun categoryIdsToString(ids: EkoCategoryIds?): String? = ids?.let { EkoGson.get().toJson(it.toList()) }

    /**
     * TypeToken gives Gson the List<String> element type.
     */
    @TypeConverter
    fun stringToCategoryIds(value: String?): EkoCategoryIds? =
        value?.let { EkoCategoryIds(EkoGson.get().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)) }
}
