/*
 * Loads pages of channels from the server into the local store. Each next page is requested when a
 * particular channel shows up in the list. Construction starts the first query. Every successful
 * query persists its results, then stores the server's next-page token under a chosen channel.
 * Channels reaching the list pass through apply, which records their ids and requests the
 * following page if a token is waiting under that id. The token map and the seen-id set are shared
 * by apply and the query callbacks. All queries run on one background thread shared by every
 * instance.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import androidx.core.util.Pair
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRemoteDataStore
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.core.utils.getCurrentClassAndMethodNames
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.ChannelQueryRequest.ChannelQueryOptions
import com.github.davidmoten.rx2.RetryWhen
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class EkoChannelBoundaryCallback(
    private val channelTypes: Array<String>,
    private val filter: AmityChannelFilter,
    private val isDeleted: Boolean?,
    includingTags: AmityTags,
    excludingTags: AmityTags,
    pageSize: Int,
    private val delaySubject: Subject<Boolean>
) : EkoWithTagBoundaryCallback<AmityChannel>(includingTags, excludingTags, pageSize),
    Function<AmityChannel, AmityChannel> {
    /**
     * Maps a channel id to its next-page token and a flag. The flag is true once a request with
     * that token has been subscribed, so the same page is not requested twice. It goes back to
     * false on error, so a later apply for that channel can request the page again.
     */
    private val channelIdAndTokenMap: MutableMap<String, Pair<String, Boolean>> =
        Maps.newConcurrentMap()
    private val channelIdSet: MutableSet<String> = Sets.newConcurrentHashSet()

    /**
     * The paging edge hooks do nothing here; later pages are driven by apply and by the tokens
     * stored in call.
     */
    override fun onItemAtFrontLoaded(itemAtFront: AmityChannel) {
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityChannel) {
    }

    override fun onZeroItemsLoaded() {
    }

    override fun onFirstLoaded() {
        AmityLog.tag(getCurrentClassAndMethodNames()).i("onFirstLoaded")
        // The first page carries only a limit and no token.
        val options = ChannelQueryOptions(limit = pageSize)
        // delaySubject is completed whether the first query succeeds or fails after its retries,
        // so anything waiting on it is released either way.
        call(options)
            .doOnComplete { delaySubject.onComplete() }
            .doOnError { delaySubject.onComplete() }
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    /**
     * Called for each channel passing through the list. Its id is recorded so that a token
     * arriving later can still trigger the next page, and a token already waiting under it is used
     * at once.
     */
    override fun apply(input: AmityChannel): AmityChannel {
        channelIdSet.add(input.getChannelId())
        mapByChannel(input.getChannelId())
        return input
    }

    private fun mapByChannel(channelId: String) {
        val tokenState = channelIdAndTokenMap[channelId] ?: return

        val token = tokenState.first
        // Nothing happens when the stored token is empty or a request with it is already under
        // way, or another caller marks it as under way first.
        if (token.isNullOrEmpty() || tokenState.second == true
            || !channelIdAndTokenMap.replace(channelId, tokenState, Pair(token, true))) {
            return
        }

        AmityLog.tag(getCurrentClassAndMethodNames()).i("map channelId:$channelId")
        val options = ChannelQueryOptions(token = token)
        call(options)
            .doOnError {
                channelIdAndTokenMap[channelId] =
                    Pair(tokenState.first, false)
            }
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }


    /**
     * A failed query is retried up to three times, with each failure logged. The waits grow by a
     * factor of 1.5 from one second, capped at ten: 1 s, 1.5 s, then 2.25 s.
     */
    private fun call(
        options: ChannelQueryOptions
    ): Completable {
        // The response is persisted before the token logic runs, so the next page is requested
        // only after the current one is stored.
        return ChannelRemoteDataStore()
            .queryChannels(
                channelTypes.toList(),
                filter.apiKey,
                includingTags,
                excludingTags,
                options = QueryOptionsRequestParams(options.limit, options.token)
            ).toV2().flatMap { dto: ChannelQueryDto ->
                ChannelQueryPersister().persist(dto).toV2().andThen(Single.just(dto))
            }.doOnSuccess { dto: ChannelQueryDto ->
                val channels =
                    dto.channelDtoList
                if (channels.isNullOrEmpty()) {
                    return@doOnSuccess
                }

                // the next page token is kept under the last channel that matches the deleted filter
                val channelId = channels.findLast { channel ->
                    isDeleted == null || isDeleted == channel.deleted
                }?.channelId

                val token = dto.paging?.next
                if (token.isNullOrEmpty()) {
                    return@doOnSuccess
                }

                // If no channel in the page matches the deleted filter, no item will reach apply
                // to trigger the next page, so it is fetched right away. For example, isDeleted =
                // false with a page of only deleted channels goes straight to the next token.
                if (channelId.isNullOrEmpty()) {
                    val options = ChannelQueryOptions(token = token)
                    call(options).subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR)).subscribe(this)
                    return@doOnSuccess
                }

                channelIdAndTokenMap[channelId] = Pair.create(token, false)
                // The channel may have passed through apply before this response arrived. In that
                // case the next page is requested here instead of waiting for another apply.
                if (channelIdSet.contains(channelId)) {
                    mapByChannel(channelId)
                }
            }.retryWhen(
                RetryWhen.maxRetries(3)
                    .exponentialBackoff(
                        1,
                        10,
                        TimeUnit.SECONDS,
                        1.5
                    )
                    .action { errorAndDuration: RetryWhen.ErrorAndDuration ->
                        AmityLog.tag(getCurrentClassAndMethodNames())
                            .e(
                                errorAndDuration.throwable(),
                                "an error occurred, back-off for durationMs:%s",
                                errorAndDuration.durationMs()
                            )
                    }
                    .build()
            ).ignoreElement()
    }

    companion object {
        /**
         * This single thread is shared by every instance, so all channel queries run one at a time
         * in submission order.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor =
            Executors.newSingleThreadExecutor()
    }

    /**
     * This block sits after the field initializers, so the map and set exist before the first
     * query can touch them.
     */
    init {
        onFirstLoaded()
    }
}
