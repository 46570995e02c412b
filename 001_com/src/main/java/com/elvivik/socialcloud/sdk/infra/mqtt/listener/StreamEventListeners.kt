/*
 * Stream events: each carries the streams it changed with their users and files, stored as a
 * stream answer is, so live streams and stream lists show the change.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.elvivik.socialcloud.sdk.video.data.stream.StreamQueryPersister
import kotlin.reflect.KClass

/**
 * The stream events below differ only in name. Each is read as an EkoStreamListDto and stored,
 * with no filter on which events get stored.
 */
internal abstract class StreamEventListener : MqttEventListener<EkoStreamListDto>() {

    override val type: KClass<EkoStreamListDto> = EkoStreamListDto::class

    /**
     * blockingAwait holds the calling thread until the write ends, so when events arrive on one
     * thread, each stream change is stored before the next is read. A failed write is rethrown to
     * onEvent's caller.
     */
    override fun processEvent(dto: EkoStreamListDto) {
        StreamQueryPersister().persist(dto).blockingAwait()
    }
}

/**
 * Stream event names use the video-streaming prefix and did-verbs, which differ from the class
 * names.
 */
internal class StreamStarted : StreamEventListener() {
    override val eventName: String = "video-streaming.didStart"
}

internal class StreamStopped : StreamEventListener() {
    override val eventName: String = "video-streaming.didStop"
}

internal class StreamFlagged : StreamEventListener() {
    override val eventName: String = "video-streaming.didFlag"
}

internal class StreamRecorded : StreamEventListener() {
    override val eventName: String = "video-streaming.didRecord"
}

internal class StreamTerminated : StreamEventListener() {
    override val eventName: String = "video-streaming.didTerminate"
}

internal class StreamViewerDidBan : StreamEventListener() {
    override val eventName: String = "video-streaming.viewerDidBan"
}

internal class StreamViewerDidUnban : StreamEventListener() {
    override val eventName: String = "video-streaming.viewerDidUnban"
}
