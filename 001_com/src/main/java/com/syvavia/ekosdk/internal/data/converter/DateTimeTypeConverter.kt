package com.syvavia.ekosdk.internal.data.converter

import androidx.room.TypeConverter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Stores a DateTime as an ISO-8601 string in UTC, so that string order in SQL is time order.
 */
class DateTimeTypeConverter {

    @TypeConverter
    fun dateTimeToString(dateTime: DateTime?): String? = dateTime?.withZone(DateTimeZone.UTC)?.toString()

    @TypeConverter
    fun stringToDateTime(value: String?): DateTime? = value?.let { DateTime.parse(it) }
}
