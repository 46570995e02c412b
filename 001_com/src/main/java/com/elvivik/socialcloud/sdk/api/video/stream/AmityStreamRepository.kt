package com.elvivik.socialcloud.sdk.api.video.stream

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.video.data.stream.StreamRepository
import io.reactivex.rxjava3.core.Flowable

class AmityStreamRepository internal constructor() {

    /**
     * The stream as a live object: fetched, then again each time its stored copy changes.
     */
    fun getStream(streamId: String): Flowable<AmityStream> = StreamRepository().getStream(streamId)

    /**
     * The streams in any of [statuses], page by page.
     */
    fun getStreams(statuses: List<AmityStream.Status>): Flowable<PagingData<AmityStream>> {
        require(statuses.isNotEmpty()) { "statuses must not be empty" }
        return StreamRepository().getStreams(statuses.map { it.apiKey })
    }
}
