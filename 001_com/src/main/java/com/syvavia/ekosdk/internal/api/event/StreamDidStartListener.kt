/*
 * Handles the stream-started socket event: the base class logs it, then the first argument is
 * parsed as JSON into a stream list and persisted on the IO scheduler.
 */
package com.syvavia.ekosdk.internal.api.event

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.elvivik.socialcloud.sdk.video.data.stream.StreamQueryPersister
import io.reactivex.rxjava3.schedulers.Schedulers

class StreamDidStartListener : SocketEventListener() {
    override val event: String = "v3.video-streaming.didStart"

    override fun onEvent(event: String, vararg args: Any) {
        super.onEvent(event, *args)

        // Assumes at least one argument; a call with none throws an index exception.
        val eventJsonObject = args[0].toString()
        updateStreamListData(eventJsonObject)
    }

    private fun updateStreamListData(eventJsonObject: String) {
        val dto = EkoGson.get().fromJson(eventJsonObject, EkoStreamListDto::class.java)

        val queryPersist = StreamQueryPersister()
        // Subscribing without waiting lets onEvent return before the write finishes.
        queryPersist.persist(dto)
            .subscribeOn(Schedulers.io())
            .doOnError { error -> error.printStackTrace() }
            .subscribe()

    }
}
