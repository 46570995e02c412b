// Part of the stand-in back end used for tests and local runs: file uploads (multipart) and the stored bytes.
package standin

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import org.bson.types.ObjectId
import java.io.ByteArrayInputStream
import java.time.Instant
import javax.imageio.ImageIO

/** An uploaded file: its bytes and what the upload said of it. */
class StoredFile(
    val fileId: String, val type: String, val name: String, val mimeType: String, val bytes: ByteArray,
    val accessType: String, val altText: String?, val fileUrl: String, val metadata: JsonObject, val createdAt: Instant,
) {
    fun toJson() = JsonObject().apply {
        addProperty("fileId", fileId)
        addProperty("fileUrl", fileUrl)
        addProperty("type", type)
        addProperty("accessType", accessType)
        addProperty("altText", altText)
        add("attributes", JsonObject().apply {
            addProperty("name", name)
            addProperty("extension", name.substringAfterLast('.', ""))
            addProperty("size", bytes.size)
            addProperty("mimeType", mimeType)
            add("metadata", metadata.deepCopy())
            if (type == "video") {
                // No transcoder stands behind the stand-in: the video is served only as uploaded.
                addProperty("status", "uploaded")
                add("videoUrl", JsonObject().apply { addProperty("original", fileUrl) })
            }
        })
        addProperty("createdAt", iso(createdAt))
        addProperty("updatedAt", iso(createdAt))
    }
}

/** One part of a multipart/form-data body. */
class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

/** The parts of the multipart/form-data request body, or 400. */
fun Call.parts(): List<Part> {
    val type = header("Content-Type") ?: ""
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
        ?: throw badRequest("a multipart/form-data body is required")
    val body = exchange.requestBody.readBytes()
    val delimiter = "--$boundary".toByteArray()
    val parts = mutableListOf<Part>()
    var start = indexOf(body, delimiter, 0)
    while (start >= 0) {
        val headersStart = start + delimiter.size + 2
        val next = indexOf(body, delimiter, headersStart)
        if (next < 0) break
        val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), headersStart)
        val headers = String(body, headersStart, headersEnd - headersStart, Charsets.UTF_8)
        val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        parts += Part(
            name, Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
            headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
            body.copyOfRange(headersEnd + 4, next - 2),
        )
        start = next
    }
    return parts
}

private fun indexOf(data: ByteArray, target: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - target.size) {
        for (j in target.indices) if (data[i + j] != target[j]) continue@outer
        return i
    }
    return -1
}

/**
 * Stores the file part [fileKey] of the upload as a file of [kind] (with none, audio or file by its
 * MIME type) and answers `[file]`.
 */
private fun StandInServer.upload(call: Call, kind: String?, fileKey: String): com.google.gson.JsonArray {
    val network = call.session.network
    val parts = call.parts()
    fun field(name: String) = parts.firstOrNull { it.name == name && it.fileName == null }?.bytes?.toString(Charsets.UTF_8)
    val part = parts.firstOrNull { it.name == fileKey && it.fileName != null } ?: throw badRequest("$fileKey is required")
    if (part.bytes.isEmpty()) throw badRequest("the file is empty")
    val type = kind ?: if (part.contentType.orEmpty().startsWith("audio/")) "audio" else "file"
    val accessType = field("accessType") ?: "public"
    if (accessType !in setOf("public", "network")) throw badRequest("accessType must be public or network")
    val metadata = JsonObject()
    if (type == "image") {
        val image = ImageIO.read(ByteArrayInputStream(part.bytes)) ?: throw badRequest("the file is not an image")
        metadata.addProperty("width", image.width)
        metadata.addProperty("height", image.height)
        metadata.addProperty("isFull", field("fullImage") == "true")
    }
    field("feedType")?.let { metadata.addProperty("feedType", it) }
    val fileId = ObjectId().toHexString()
    val file = StoredFile(
        fileId, type, part.fileName!!, part.contentType ?: "application/octet-stream", part.bytes,
        accessType, field("altText"), "${url}files/$fileId/download", metadata, now(),
    )
    network.files[fileId] = file
    return jsonArray(listOf(file.toJson()))
}

/** An answer's `files`: the stored file of each id named, once. */
fun Network.filesOf(fileIds: List<String?>) = jsonArray(fileIds.filterNotNull().distinct().mapNotNull { files[it]?.toJson() })

fun StandInServer.fileRoutes() {
    route("POST", "/api/v3/files") { call ->
        upload(call, null, "file")
    }
    route("POST", "/api/v4/images") { call -> upload(call, "image", "file") }
    route("POST", "/api/v4/videos") { call -> upload(call, "video", "files") }
    route("GET", "/api/v3/files/{fileId}") { call ->
        (call.session.network.files[call.param("fileId")] ?: throw notFound("file not found")).toJson()
    }
}

/** Serves the bytes of a stored file at its URL, `files/<fileId>/download` (any size asked gives the upload). */
fun StandInServer.serveFile(exchange: HttpExchange) {
    val fileId = exchange.requestURI.path.removePrefix("/files/").removeSuffix("/download")
    val file = store.file(fileId)?.takeIf { exchange.requestMethod == "GET" }
    val bytes = file?.bytes ?: "not found".toByteArray()
    exchange.responseHeaders.set("Content-Type", file?.mimeType ?: "text/plain; charset=utf-8")
    exchange.sendResponseHeaders(if (file != null) 200 else 404, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}
