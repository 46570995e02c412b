package com.syvavia.ekosdk.internal.data.converter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * The one Gson of the SDK (REST, MQTT payloads, stored JSON). Joda DateTime values travel as
 * ISO-8601 strings; they are written in UTC.
 */
object EkoGson {

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(DateTime::class.java, DateTimeAdapter().nullSafe())
        .create()

    @JvmStatic
    fun get(): Gson = gson

    private class DateTimeAdapter : TypeAdapter<DateTime>() {
        override fun write(out: JsonWriter, value: DateTime) {
            out.value(value.withZone(DateTimeZone.UTC).toString())
        }

        override fun read(reader: JsonReader): DateTime = DateTime.parse(reader.nextString())
    }
}
