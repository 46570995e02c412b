/*
 * Reacts to the didTerminate video-streaming socket event: the JSON payload becomes a stream list
 * that the stream persister stores off the calling thread.
 */
package com.syvavia.ekosdk.internal.api.event

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.elvivik.socialcloud.sdk.video.data.stream.StreamQueryPersister
import io.reactivex.rxjava3.schedulers.Schedulers

class StreamDidTerminateListener : SocketEventListener() {

    override val event: String = "v3.video-streaming.didTerminate"

    override fun onEvent(event: String, vararg args: Any) {
        super.onEvent(event, *args)

        // The payload must be the first argument; its toString gives the JSON.
        val json = args[0].toString()

        updateStreamListData(json)

    }

    private fun updateStreamListData(json: String) {
        val streamListDto = EkoGson.get().fromJson(json, EkoStreamListDto::class.java)
        // Subscribed on the IO scheduler; errors are printed, not rethrown.
        StreamQueryPersister().persist(streamListDto)
                .subscribeOn(Schedulers.io())
                .doOnError { it.printStackTrace() }
                .subscribe()
    }

}
