/*
 * Reads a raw resource's bytes and decodes them as UTF-8, returning null if opening or reading
 * throws IOException.
 */
package com.syvavia.ekosdk.internal.util

import android.content.res.Resources
import java.io.IOException

object JsonUtils {
    fun readJsonFromRaw(rawResId: Int): String? {
        var json: String? = null
        try {
            val inputStream = Resources.getSystem().openRawResource(rawResId)
            // The buffer size comes from available(), and a single read call fills it.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
        return json
    }
}
