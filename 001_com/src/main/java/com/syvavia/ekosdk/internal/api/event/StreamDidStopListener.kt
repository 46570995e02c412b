/*
 * Handles the stream-stopped socket event the same way: after logging, the first argument's JSON
 * becomes a stream list that is persisted on the IO scheduler.
 */
package com.syvavia.ekosdk.internal.api.event

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.elvivik.socialcloud.sdk.video.data.stream.StreamQueryPersister
import io.reactivex.rxjava3.schedulers.Schedulers

class StreamDidStopListener : SocketEventListener() {
    override val event: String = "v3.video-streaming.didStop"

    override fun onEvent(event: String, vararg args: Any) {
        super.onEvent(event, *args)

        // Needs at least one argument; with none, indexing throws.
        val eventJsonObject = args[0].toString()
        updateStreamListData(eventJsonObject)
    }

    private fun updateStreamListData(eventJsonObject: String) {
        val dto = EkoGson.get().fromJson(eventJsonObject, EkoStreamListDto::class.java)

        val queryPersist = StreamQueryPersister()
        queryPersist.persist(dto)
            .subscribeOn(Schedulers.io())
            .doOnError { error -> error.printStackTrace() }
            .subscribe()

    }
}
