// Stand-in for the outside co.amity.rxupload library (not served by any registry): the state of one
// upload as it is reported.
package co.amity.rxupload

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonNull

/**
 * One report of an upload: [progress] runs from 0 to 99 while the bytes are sent and is 100 once the
 * server has answered, with its answer in [responseBody].
 */
data class FileProperties(
    val uri: Uri,
    val fileName: String,
    val mimeType: String,
    val fileSize: Long,
    val progress: Int,
    val responseBody: JsonElement = JsonNull.INSTANCE,
)
