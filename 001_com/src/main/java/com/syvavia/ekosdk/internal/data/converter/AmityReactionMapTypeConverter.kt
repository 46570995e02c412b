package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap

/**
 * Stores reaction counts as a JSON object of reaction name to count.
 */
class AmityReactionMapTypeConverter {

    @TypeConverter
    fun reactionMapToString(reactions: AmityReactionMap?): String? = reactions?.let { EkoGson.get().toJson(it) }

    @TypeConverter
    fun stringToReactionMap(value: String?): AmityReactionMap? =
        value?.let { EkoGson.get().fromJson(it, AmityReactionMap::class.java) }
}
