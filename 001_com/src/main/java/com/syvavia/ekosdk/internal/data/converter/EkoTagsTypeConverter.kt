/*
 * Room converts AmityTags to and from JSON text with the shared EkoGson; null stays null both
 * ways.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.reflect.TypeToken

/**
 * Stores tags as a JSON array of strings.
 */
class EkoTagsTypeConverter {

    /**
     * The tags are flattened with toList, so a bare array is written.
     */
    @TypeConverter
    fun ekoTagsToString(tags: AmityTags?): String? = tags?.let { EkoGson.get().toJson(it.toList()) }

    /**
     * TypeToken gives the String element type, and the list is wrapped again in AmityTags.
     */
    @TypeConverter
    fun stringToEkoTags(value: String?): AmityTags? =
        value?.let { AmityTags(EkoGson.get().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)) }
}
