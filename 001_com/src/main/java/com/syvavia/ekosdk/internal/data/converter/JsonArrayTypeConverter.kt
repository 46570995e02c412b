package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.google.gson.JsonArray
import com.google.gson.JsonParser

/**
 * Stores a JSON array as its text. A NULL column, or text that is not an array, reads as null.
 */
class JsonArrayTypeConverter {

    @TypeConverter
    fun jsonArrayToString(json: JsonArray?): String? = json?.toString()

    @TypeConverter
    fun stringToJsonArray(value: String?): JsonArray? =
        value?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonArray }?.asJsonArray
}
