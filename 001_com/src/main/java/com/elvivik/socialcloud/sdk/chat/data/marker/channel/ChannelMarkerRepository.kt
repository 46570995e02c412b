package com.elvivik.socialcloud.sdk.chat.data.marker.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Query

internal interface ChannelMarkerApi {
    /**
     * The current user's read positions in the channels of the internal ids [channelIds].
     */
    @GET("api/v1/markers/channels")
    fun getChannelMarkers(@Query("channelIds[]") channelIds: List<String>): Single<ChannelMarkerQueryDto>
}

internal class ChannelMarkerQueryDto(
    @SerializedName("channelMarkers") val channelMarkers: List<ChannelMarkerDto>? = null,
)

internal class ChannelMarkerDto(
    @SerializedName("entityId") val entityId: String,
    @SerializedName("readToSegment") val readToSegment: Int = 0,
    @SerializedName("lastMentionedSegment") val lastMentionedSegment: Int = 0,
)

internal class ChannelMarkerRepository {

    /**
     * Moves the current user's stored read and mention positions forward to the server's, for the
     * channels of the internal ids [channelIds], and has their observers read them again.
     */
    fun fetchChannelMarker(channelIds: List<String>): Completable =
        AmityHttpClient.get(ChannelMarkerApi::class)
            .flatMap { it.getChannelMarkers(channelIds) }
            .flatMapCompletable { dto -> Completable.fromAction { saveChannelMarkers(dto.channelMarkers.orEmpty()) } }

    /**
     * Moves the current user's stored read and mention positions forward to [markers], and has the
     * observers of their channels read them again.
     */
    fun saveChannelMarkers(markers: List<ChannelMarkerDto>) {
        val userId = SessionLocalDataStore().getActiveUserId()
        val channelDao = UserDatabase.get().channelDao()
        val membershipDao = UserDatabase.get().channelMembershipDao()
        val updated = markers.mapNotNull { marker ->
            val channelId = channelDao.getByInternalIdNowImpl(marker.entityId)?.channelId
                ?: return@mapNotNull null
            membershipDao.updateReadToSegment(channelId, userId, marker.readToSegment)
            membershipDao.updateLastMentionedSegment(channelId, userId, marker.lastMentionedSegment)
            channelId
        }
        if (updated.isNotEmpty()) ChannelLocalDataStore().notifyChannelsChanges(updated)
    }
}
