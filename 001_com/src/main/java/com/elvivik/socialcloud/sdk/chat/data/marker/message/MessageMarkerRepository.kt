package com.elvivik.socialcloud.sdk.chat.data.marker.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageLocalDataStore
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.MessageMarkerEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Query

internal interface MessageMarkerApi {
    /**
     * How many members have read and received each of the messages [messageIds].
     */
    @GET("api/v1/markers/messages")
    fun getMessageMarkers(@Query("messageIds[]") messageIds: List<String>): Single<MessageMarkerQueryDto>
}

internal class MessageMarkerQueryDto(
    @SerializedName("contentMarkers") val contentMarkers: List<MessageMarkerDto>? = null,
)

internal class MessageMarkerDto(
    @SerializedName("contentId") val contentId: String,
    @SerializedName("readCount") val readCount: Int = 0,
    @SerializedName("deliveredCount") val deliveredCount: Int = 0,
)

internal class MessageMarkerRepository {

    /**
     * Stores the server's read and delivered counts of the messages and has their observers read
     * them again.
     */
    fun fetchMessageMarker(messageIds: List<String>): Completable =
        AmityHttpClient.get(MessageMarkerApi::class)
            .flatMap { it.getMessageMarkers(messageIds) }
            .flatMapCompletable { dto -> Completable.fromAction { saveMarkers(dto.contentMarkers.orEmpty()) } }

    /**
     * Stores the given read and delivered counts and has the observers of their messages read them
     * again.
     */
    fun saveMarkers(markers: List<MessageMarkerDto>) =
        saveMarkers(markers.map { MessageMarkerEntity(it.contentId, it.readCount, it.deliveredCount) }, replace = true)

    /**
     * Stores counts for messages that have none yet.
     */
    fun saveMarkersIfAbsent(markers: List<MessageMarkerEntity>) = saveMarkers(markers, replace = false)

    private fun saveMarkers(markers: List<MessageMarkerEntity>, replace: Boolean) {
        val dao = UserDatabase.get().messageMarkerDao()
        if (replace) dao.insert(markers) else dao.insertIfAbsent(markers)
        markers.forEach { MessageLocalDataStore().updateMarkerHash(it.messageId, System.nanoTime().toInt()) }
    }

    fun getReadCount(messageId: String): Int = UserDatabase.get().messageMarkerDao().getByIdNow(messageId)?.readCount ?: 0

    fun getDeliveredCount(messageId: String): Int = UserDatabase.get().messageMarkerDao().getByIdNow(messageId)?.deliveredCount ?: 0
}
