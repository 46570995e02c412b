/*
 * Room converts string lists to and from JSON text with the shared EkoGson; null stays null both
 * ways.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of strings as a JSON array.
 */
class StringListTypeConverter {

    @TypeConverter
    fun stringListToString(list: List<String>?): String? = list?.let { EkoGson.get().toJson(it) }

    /**
     * TypeToken supplies the String element type.
     */
    @TypeConverter
    fun stringToStringList(value: String?): List<String>? =
        value?.let { EkoGson.get().fromJson(it, object : TypeToken<List<String>>() {}.type) }
}
