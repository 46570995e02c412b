/*
 * Makes the HTTP calls for video streams. Requests are built as JSON objects, and each one goes
 * through AmityHttpClient's StreamApi instance. createStream and getStream reduce their answers
 * with firstStream to the few fields the stream modules read. getStreamList hands back the full
 * answer for StreamQueryPersister, and queryStreams is the paging call StreamMediator uses.
 * sendSessions packs every given session into one request body.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.elvivik.socialcloud.sdk.entity.video.stream.EkoStreamSessionEntity
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.streamapi.PartialStreamData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoStreamQueryDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

internal class StreamRemoteDataStore {

    /**
     * Creates a stream of the current user; the answer carries the url to broadcast to.
     */
    fun createStream(title: String, description: String, resolution: String, thumbnailFileId: String?): Single<PartialStreamData> {
        val request = JsonObject().apply {
            addProperty("title", title)
            addProperty("description", description)
            addProperty("resolution", resolution)
            // A null thumbnailFileId is added as a JSON null rather than being left out of the
            // object.
            addProperty("thumbnailFileId", thumbnailFileId)
        }
        // If firstStream throws inside map, the returned Single fails with that AmityException.
        return AmityHttpClient.get(StreamApi::class).flatMap { it.createStream(request) }.map(::firstStream)
    }

    fun getStream(streamId: String): Single<PartialStreamData> =
        AmityHttpClient.get(StreamApi::class).flatMap { it.getStream(streamId) }.map(::firstStream)

    fun getStreamList(streamId: String): Single<EkoStreamListDto> =
        AmityHttpClient.get(StreamApi::class).flatMap { it.getStreamList(streamId) }

    fun queryStreams(statuses: List<String>, limit: Int? = null, token: String? = null): Single<EkoStreamQueryDto> =
        AmityHttpClient.get(StreamApi::class).flatMap { it.queryStreams(statuses, limit, token) }

    fun disposeStream(streamId: String): Completable =
        AmityHttpClient.get(StreamApi::class).flatMap { it.disposeStream(streamId) }.ignoreElement()

    fun sendSessions(sessions: List<EkoStreamSessionEntity>): Completable {
        val request = JsonObject().apply {
            add("sessions", JsonArray().apply {
                // An empty list still sends one request, with an empty "sessions" array.
                sessions.forEach { session ->
                    add(JsonObject().apply {
                        addProperty("sessionId", session.sessionId)
                        addProperty("streamId", session.streamId)
                        addProperty("title", session.title)
                        addProperty("resolution", session.resolution)
                        // Times are sent as their toString text. A null endTime is added as a JSON
                        // null.
                        addProperty("startTime", session.startTime.toString())
                        addProperty("endTime", session.endTime?.toString())
                        addProperty("watchSeconds", session.watchSeconds)
                    })
                }
            })
        }
        // flatMapCompletable waits for the client and then completes with the send. The body was
        // built before subscription, so it holds the sessions as they were at call time.
        return AmityHttpClient.get(StreamApi::class).flatMapCompletable { it.sendSessions(request) }
    }

    /**
     * The first stream of an answer: it is live while its status is `live`, and its broadcaster
     * data, which only its creator gets, holds the url to broadcast to.
     */
    private fun firstStream(answer: JsonObject): PartialStreamData {
        // Only the first element is read. A missing or empty array, as in {"videoStreamings": []},
        // fails with ITEM_NOT_FOUND.
        val stream = answer.getAsJsonArray("videoStreamings")?.firstOrNull()?.asJsonObject
            ?: throw AmityException.create("The stream is not in the answer", null, AmityError.ITEM_NOT_FOUND)
        // Gives null for a missing key or a JSON null. Otherwise it returns the element's text.
        fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
        // For example, {"streamId":"s1","status":"ended"} gives isLive false, resolution "" and
        // broadcastingUrl null. A missing streamId fails with MALFORMED_DATA.
        return PartialStreamData(
            streamId = stream.text("streamId")
                ?: throw AmityException.create("The stream has no id", null, AmityError.MALFORMED_DATA),
            isLive = stream.text("status") == "live",
            resolution = stream.text("resolution") ?: "",
            broadcastingUrl = stream.getAsJsonObject("broadcasterData")?.text("url"),
        )
    }
}
