/*
 * Pages reaction lists from the socket by chaining each query off the last reaction of the
 * previous page, not through the paging boundary hooks. Construction sends a first query of
 * pageSize items and completes delaySubject when it ends either way. Each page's last reaction id
 * is stored with its next-page token and a flag; when apply reaches that id, the next query runs
 * with that token. All queries run on one shared single-thread executor and report to this object,
 * which only logs errors.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import androidx.core.util.Pair
import androidx.paging.PagedList

import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.core.utils.getCurrentClassAndMethodNames
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.dto.EkoReactionAndUserListDto
import com.syvavia.ekosdk.internal.api.dto.EkoReactionQueryResultDto
import com.syvavia.ekosdk.internal.api.mapper.EkoObjectMapper
import com.syvavia.ekosdk.internal.api.mapper.EkoReactionMapper
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ReactionQueryConverter
import com.syvavia.ekosdk.internal.api.socket.call.ResponseConverter
import com.syvavia.ekosdk.internal.api.socket.request.ReactionQueryRequest
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.github.davidmoten.rx2.RetryWhen
import com.google.common.collect.Maps
import com.google.common.collect.Sets

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AmityReactionBoundaryCallback(
        val referenceId: String,
        val referenceType: ReactionReferenceType,
        val pageSize: Int,
        val delaySubject: Subject<Boolean>
) : PagedList.BoundaryCallback<AmityReaction>(), CompletableObserver, Function<AmityReaction, AmityReaction> {

    companion object {
        /**
         * Shared by all instances, so queries from every reaction list run one at a time in
         * submission order.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }

    val mapper: EkoObjectMapper<EkoReactionAndUserListDto, List<EkoReactionEntity>>
        get() = EkoReactionMapper.MAPPER


    /**
     * Maps a page's last reaction id to its next token and whether that follow-up was already
     * requested; an empty token means no further page.
     */
    private val mapReactionIdAndToken: MutableMap<String, Pair<String, Boolean>> = Maps.newConcurrentMap()
    /**
     * Every id that has passed through apply, checked when a page arrives.
     */
    private val setOfReactionId: MutableSet<String> = Sets.newConcurrentHashSet()

    init {
        onFirstLoaded()
    }

    fun getConverter(referenceId: String, referenceType: String, lastMapReactionId: String?): ResponseConverter<EkoReactionQueryResultDto> {
        return ReactionQueryConverter(referenceId, referenceType, lastMapReactionId)
    }


    override fun onItemAtFrontLoaded(itemAtFront: AmityReaction) {

    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityReaction) {

    }

    override fun onZeroItemsLoaded() {

    }

    fun onFirstLoaded() {
        val TAG = getCurrentClassAndMethodNames()
        AmityLog.tag(TAG).i("onFirstLoaded")
        val options = ReactionQueryRequest.ReactionQueryOptions()
        options.limit = pageSize
        // delaySubject completes on success or after retries run out, so whatever waits on it is
        // released even if the first page fails.
        call(options)
                .doOnComplete { delaySubject.onComplete() }
                .doOnError { delaySubject.onComplete() }
                .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                .subscribe(this)


    }

    override fun apply(input: AmityReaction): AmityReaction {
        setOfReactionId.add(input.reactionId)
        mapByReaction(input.reactionId)
        return input
    }

    private fun mapByReaction(reactionId: String) {
        // Skips ids that ended no page, pages without a next token, and follow-ups already
        // requested.
        mapReactionIdAndToken[reactionId]?.let { tokenAndStatusNonNull ->
            if (tokenAndStatusNonNull.first.isNullOrEmpty() || tokenAndStatusNonNull.second == true
                    || !mapReactionIdAndToken.replace(reactionId, tokenAndStatusNonNull, Pair(tokenAndStatusNonNull.first, true))) return

            val TAG = getCurrentClassAndMethodNames()
            AmityLog.tag(TAG).i("map reactionId:$reactionId")

            val options = ReactionQueryRequest.ReactionQueryOptions()
            options.token = tokenAndStatusNonNull.first

            // The flag is set before subscribing, so repeat apply calls for this item send no
            // duplicate requests; on error it returns to false so a later apply can try again.
            call(options, reactionId)
                    .doOnError {
                        mapReactionIdAndToken[reactionId] = Pair(tokenAndStatusNonNull.first, false)
                    }
                    .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                    .subscribe(this)
        }
    }


    /**
     * lastMapReactionId only reaches the converter and is null for the first page.
     */
    private fun call(options: ReactionQueryRequest.ReactionQueryOptions, lastMapReactionId: String? = null): Completable {

        val request = ReactionQueryRequest()
        request.referenceId = referenceId
        request.referenceType = referenceType.value
        request.options = options

        val call = Call.create(request, getConverter(referenceId, referenceType.value, lastMapReactionId))

        // Up to three retries with back-off starting at 1 second and growing by 1.5 (1s, 1.5s,
        // 2.25s), capped at 10 seconds, each logged with its delay.
        return EkoSocket.call(call)
                .doOnSuccess { reactionAndUserList ->

                    val reactionList = mapper.map(reactionAndUserList.results)
                    // An empty page stores nothing, so paging stops there. A page ending in r9
                    // with next token t2 stores r9 -> (t2, false); a missing token becomes an
                    // empty string, which ends paging.
                    if (reactionList.isNotEmpty()) {
                        val lastObtainReactionId = reactionList[reactionList.size - 1].reactionId
                        val pair = Pair.create(reactionAndUserList.token.next ?: "",
                                false)

                        mapReactionIdAndToken[lastObtainReactionId] = pair


                        // If apply already ran for this id before the page arrived, nothing else
                        // would start the next page, so it is requested here.
                        if (setOfReactionId.contains(lastObtainReactionId)) {
                            mapByReaction(lastObtainReactionId)
                        }
                    }

                }
                .retryWhen(
                    RetryWhen
                            .maxRetries(3)
                            .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                            .action { errorAndDuration ->
                                AmityLog.tag(getCurrentClassAndMethodNames()).e(errorAndDuration.throwable(), "an error occurred, back-off for durationMs:%s", errorAndDuration.durationMs())
                            }
                            .build()
                )
                .ignoreElement()

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onComplete() {

    }

    override fun onError(e: Throwable) {
        AmityLog.tag(getCurrentClassAndMethodNames()).e(e)
    }
}
