/*
 * Handles the didFlag video-streaming socket event by parsing its payload as a stream list and
 * persisting it in the background.
 */
package com.syvavia.ekosdk.internal.api.event

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.elvivik.socialcloud.sdk.video.data.stream.StreamQueryPersister
import io.reactivex.rxjava3.schedulers.Schedulers

class StreamDidFlagListener : SocketEventListener() {

    override val event: String = "v3.video-streaming.didFlag"

    override fun onEvent(event: String, vararg args: Any) {
        super.onEvent(event, *args)

        // Only the first argument is read, as JSON text.
        val json = args[0].toString()

        updateStreamListData(json)

    }

    private fun updateStreamListData(json: String) {
        val streamListDto = EkoGson.get().fromJson(json, EkoStreamListDto::class.java)
        // Runs on the IO scheduler without blocking onEvent; errors are only printed.
        StreamQueryPersister().persist(streamListDto)
                .subscribeOn(Schedulers.io())
                .doOnError { it.printStackTrace() }
                .subscribe()
    }

}
