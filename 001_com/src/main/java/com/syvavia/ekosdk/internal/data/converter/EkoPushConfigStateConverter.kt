/*
 * Maps EkoPushConfig.State to its constant name and back.
 */
package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import com.syvavia.ekosdk.internal.data.model.EkoPushConfig

/**
 * Stores a push config state by its name.
 */
class EkoPushConfigStateConverter {

    @TypeConverter
    fun stateToString(state: EkoPushConfig.State?): String? = state?.name

    /**
     * valueOf throws on an unknown name, so renaming a constant breaks rows already stored.
     */
    @TypeConverter
    fun stringToState(value: String?): EkoPushConfig.State? = value?.let { EkoPushConfig.State.valueOf(it) }
}
