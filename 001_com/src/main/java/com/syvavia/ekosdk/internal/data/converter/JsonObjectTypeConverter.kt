package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Stores a JSON object as its text. A NULL column, or text that is not an object, reads as null.
 */
class JsonObjectTypeConverter {

    @TypeConverter
    fun jsonObjectToString(json: JsonObject?): String? = json?.toString()

    @TypeConverter
    fun stringToJsonObject(value: String?): JsonObject? =
        value?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject
}
