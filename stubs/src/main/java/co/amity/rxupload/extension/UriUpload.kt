// Stand-in for the outside co.amity.rxupload library (not served by any registry): a multipart upload
// of a content Uri through OkHttp, reporting progress.
package co.amity.rxupload.extension

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import co.amity.rxupload.FileProperties
import co.amity.rxupload.RxUploadService
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID

/**
 * Uploads this Uri's content as the part [multipartDataKey] of a multipart POST to [url] (relative to
 * the address set in [RxUploadService.setup]), with [params] as form fields and [headers]. Reports
 * progress 0..99 while sending and 100 with the server's JSON answer; a failure answer ends the stream
 * with an error whose message is `{"errorBody": <answer>, "errorCode": <HTTP status>}`.
 */
fun Uri.upload(
    context: Context,
    url: String,
    headers: Map<String, Any?> = emptyMap(),
    params: Map<String, Any?> = emptyMap(),
    uploadId: String? = null,
    multipartDataKey: String = "file",
): Flowable<FileProperties> = Flowable.create<FileProperties>({ emitter ->
    val uri = this
    val resolver = context.contentResolver
    var name = uri.lastPathSegment ?: "file"
    var size = -1L
    resolver.query(uri, null, null, null, null)?.use { c ->
        if (c.moveToFirst()) {
            c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = c.getString(it) ?: name }
            c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 && !c.isNull(it) }?.let { size = c.getLong(it) }
        }
    }
    if (size < 0) size = resolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        ?: throw FileNotFoundException("cannot open $uri")
    val mimeType = resolver.getType(uri)
        ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
        ?: "application/octet-stream"
    val id = uploadId ?: UUID.randomUUID().toString()
    val running = RxUploadService.Running()
    fun report(progress: Int, body: JsonElement = JsonNull.INSTANCE) =
        FileProperties(uri, name, mimeType, size, progress, body).also {
            running.reports.onNext(it)
            emitter.onNext(it)
        }

    val content = object : RequestBody() {
        override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()
        override fun contentLength(): Long = size
        override fun writeTo(sink: BufferedSink) {
            val input = resolver.openInputStream(uri) ?: throw FileNotFoundException("cannot open $uri")
            input.use {
                val buffer = ByteArray(16 * 1024)
                var sent = 0L
                var last = -1
                while (true) {
                    val n = it.read(buffer)
                    if (n < 0) break
                    sink.write(buffer, 0, n)
                    sent += n
                    val progress = if (size > 0) (sent * 99 / size).toInt() else 0
                    if (progress != last) {
                        last = progress
                        report(progress)
                    }
                }
            }
        }
    }
    val form = MultipartBody.Builder().setType(MultipartBody.FORM)
    params.forEach { (key, value) -> if (value != null) form.addFormDataPart(key, value.toString()) }
    form.addFormDataPart(multipartDataKey, name, content)
    val request = Request.Builder().url(RxUploadService.baseUrl.trimEnd('/') + "/" + url.trimStart('/')).post(form.build())
    headers.forEach { (key, value) -> if (value != null) request.header(key, value.toString()) }
    val call = RxUploadService.client.newCall(request.build())
    running.call = call
    RxUploadService.running[id] = running
    emitter.setCancellable { call.cancel(); RxUploadService.running.remove(id, running) }
    try {
        call.execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException(JsonObject().apply {
                    addProperty("errorBody", text)
                    addProperty("errorCode", response.code)
                }.toString())
            }
            report(100, JsonParser.parseString(text))
        }
        running.reports.onComplete()
        emitter.onComplete()
    } catch (e: IOException) {
        if (running.cancelled) {
            running.reports.onComplete()
            emitter.onComplete()
        } else {
            running.reports.onError(e)
            emitter.tryOnError(e)
        }
    } finally {
        RxUploadService.running.remove(id, running)
    }
}, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
