/*
 * Room converts product tag lists to and from JSON text with the shared EkoGson; null stays null
 * both ways.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.syvavia.ekosdk.internal.api.dto.ProductTagDto

/**
 * Stores product tags as a JSON array.
 */
class ProductTagsTypeConverter {

    @TypeConverter
    fun productTagsToString(productTags: List<ProductTagDto>?): String? = productTags?.let { EkoGson.get().toJson(it) }

    /**
     * TypeToken keeps the ProductTagDto element type, so Gson builds those objects and not maps.
     */
    @TypeConverter
    fun stringToProductTags(value: String?): List<ProductTagDto>? =
        value?.let { EkoGson.get().fromJson(it, object : TypeToken<List<ProductTagDto>>() {}.type) }
}
