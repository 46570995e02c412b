/*
 * Pages stream query results from the socket API for the given statuses. It fetches the first page
 * on construction, and fetches each further page when the last stream of the previous page passes
 * through apply. call sends one query and, on success, records the last returned stream against
 * its next-page token; mapByStream reads that record to decide whether to request more.
 * delaySubject completes once the first request finishes or fails.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import androidx.core.util.Pair
import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.StreamQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.StreamQueryRequest
import com.github.davidmoten.rx2.RetryWhen
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class EkoStreamBoundaryCallback(
        val statuses: Array<String>,
        val isReconnecting: Boolean,
        val pageSize: Int,
        private val delaySubject: Subject<Boolean>)
    : PagedList.BoundaryCallback<AmityStream>(), CompletableObserver, Function<AmityStream, AmityStream>{

    companion object {
        /**
         * Shared by every instance, so all query subscriptions start on this one thread.
         */
        private val SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor()
    }

    private val TAG: String = javaClass.name

    // streamId -> (next page token, whether that page is being loaded)
    private val streamIdAndTokenMap = Maps.newConcurrentMap<String, Pair<String, Boolean>>()
    /**
     * Ids of streams already seen by apply, so call can load the next page at once when a page
     * arrives whose last stream was already mapped.
     */
    private val streamIdSet = Sets.newConcurrentHashSet<String>()

    init {
        onFirstLoaded()
    }

    /**
     * Results are handled in the doOn hooks and the maps, so this observer ignores every event,
     * including an error left after the retries.
     */
    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
    }

    fun onFirstLoaded() {
        val options = StreamQueryRequest.StreamQueryOptions(pageSize)

        // Either outcome completes delaySubject, so anything waiting on it is released even when
        // the first page fails.
        call(options).doOnComplete {
                    delaySubject.onComplete()
                }.doOnError {
                    delaySubject.onComplete()
                }.subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR)).subscribe(this)
    }

    override fun apply(input: AmityStream): AmityStream {
        streamIdSet.add(input.streamId)
        mapByStream(input.streamId)
        return input
    }

    private fun mapByStream(streamId: String) {
        val tokenAndStatus = streamIdAndTokenMap[streamId]
        // Only the last stream of a fetched page has an entry, so any other stream returns here
        // without a request.
        if (tokenAndStatus != null) {
            // nothing to load without a token, or when the page is already loading or another
            // caller marks it as loading first
            if (tokenAndStatus.first.isNullOrEmpty() || tokenAndStatus.second == true
                    || !streamIdAndTokenMap.replace(streamId, tokenAndStatus, Pair(tokenAndStatus.first, true))) {
                return
            }
            val options = StreamQueryRequest.StreamQueryOptions()
            options.token = tokenAndStatus.first
            AmityLog.tag(TAG).i("map streamId:$streamId")
            // The flag stays true after success because call files the new page under another
            // stream id, so the same page is never requested twice; an error clears it so a later
            // apply can retry.
            call(options).doOnError {
                streamIdAndTokenMap[streamId] = Pair(tokenAndStatus.first, false)
            }.subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR)).subscribe(this)
        }
    }

    private fun call(options: StreamQueryRequest.StreamQueryOptions): Completable {
        val request = StreamQueryRequest(statuses.toList(), false, options)
        return EkoSocket.call(Call.create(request, StreamQueryConverter()))
                .doOnSuccess { dto ->
                    val streams = dto.result.streams
                    if( !streams.isNullOrEmpty()){
                        val stream = streams[streams.size - 1]
                        // A missing next token is stored as an empty string, which stops
                        // mapByStream: a final page ending in stream s9 stores ("", false), and
                        // apply(s9) then sends nothing.
                        streamIdAndTokenMap[stream.streamId] = Pair.create(dto.token.next ?: "", false)
                        if (streamIdSet.contains(stream.streamId)) {
                            mapByStream(stream.streamId)
                        }
                    }
                }
                .retryWhen(RetryWhen.maxRetries(3)
                        .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                        .action{ errorAndDuration: RetryWhen.ErrorAndDuration ->
                            AmityLog.tag(TAG)
                                    .e(errorAndDuration.throwable(), "an error occurred, back-off for durationMs:%s", errorAndDuration.durationMs())
                        }
                        .build())
                .ignoreElement()
    }
}
