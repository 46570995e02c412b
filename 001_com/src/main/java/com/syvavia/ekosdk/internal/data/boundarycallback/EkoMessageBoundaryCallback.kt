/*
 * Loads one channel's messages from the remote store page by page and persists each page. Pages
 * are fetched as the paged list reaches them. Construction fetches the first page and completes
 * delaySubject when that fetch ends. Each page result stores its next-page token under a boundary
 * message id. When apply later sees that id, the page is requested and marked as in flight, so it
 * is fetched once unless the fetch fails. All fetches run on one shared single-thread executor and
 * report back to this object, which only logs errors.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.chat.data.message.MessageQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.core.utils.getCurrentClassAndMethodNames
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.api.socket.request.MessageQueryRequest
import com.github.davidmoten.rx2.RetryWhen
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.rxjava3.core.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class EkoMessageBoundaryCallback(private val channelId: String,
                                 private val parentId: String?,
                                 private val isFilterByParentId: Boolean,
                                 private val isDeleted: Boolean?,
                                 includingTags: AmityTags,
                                 excludingTags: AmityTags,
                                 private val type: AmityMessage.DataType?,
                                 private val stackFromEnd: Boolean,
                                 pageSize: Int,
                                 private val delaySubject: Subject<Boolean>
) : EkoMessageWithTagBoundaryCallback(includingTags, excludingTags, pageSize), Function<AmityMessage, AmityMessage> {

    // region Initizalization
    companion object {
        /**
         * Shared by every instance, so fetches from all callbacks run one at a time, in the order
         * they were submitted.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }

    private val TAG = this.javaClass.name
    // endregion

    // region Cache variable
    private val messageIdAndTokenMap: MutableMap<String, androidx.core.util.Pair<String, Boolean>> = Maps.newConcurrentMap()
    /**
     * Ids already passed through apply. A token that arrives after its message was seen can still
     * trigger its page.
     */
    private val messageIdSet: MutableSet<String> = Sets.newConcurrentHashSet()
    // endregion

    init {
        // The cache fields are declared above this block, so they are initialized before a page
        // result can touch them.
        onFirstLoaded()
    }

    // region Observer
    override fun onSubscribe(d: Disposable) {}
    // endregion

    // region Derived
    override fun onComplete() {}

    /**
     * Only errors are acted on; subscription and completion are ignored.
     */
    override fun onError(e: Throwable) {
        getCurrentClassAndMethodNames().let {
            AmityLog.tag(it).e(e)
        }
    }

    fun onFirstLoaded() {
        val options = MessageQueryRequest.MessageQueryOptions()
        // When stacking from the end, the newest pageSize messages are requested with last;
        // otherwise the oldest are requested with first.
        if (stackFromEnd) options.last = pageSize
        else options.first = pageSize
        AmityLog.tag(TAG).i("onFirstLoaded")
        call(options)
                .doOnComplete {
                    // delaySubject completes on success and on failure alike, after retries are
                    // used up.
                    delaySubject.onComplete()
                }
                .doOnError {
                    delaySubject.onComplete()
                }
                .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                .subscribe(this)
    }

    /**
     * Runs for each message mapped into the list. The id is recorded before mapByMessage, so a
     * token stored later for this id still fires.
     */
    override fun apply(input: AmityMessage): AmityMessage {
        messageIdSet.add(input.getMessageId())
        mapByMessage(input.getMessageId())
        return input
    }

    private fun mapByMessage(messageId: String) {
        val pair = messageIdAndTokenMap[messageId]
        if (pair != null) {
            if (!pair.first.isNullOrEmpty()) {
                // A true flag means this token's page is already requested and it is skipped. The
                // flag is set here by the one caller that finds it clear and reset to false on
                // error, so a later apply can retry.
                if (pair.second != true
                        && messageIdAndTokenMap.replace(messageId, pair, androidx.core.util.Pair(pair.first, true))) {
                    val options = MessageQueryRequest.MessageQueryOptions()
                    options.token = pair.first
                    call(options)
                            .doOnError { throwable: Throwable? ->
                                messageIdAndTokenMap[messageId] = androidx.core.util.Pair(
                                        pair.first, false
                                )
                            }
                            .subscribeOn(
                                    Schedulers.from(
                                            SINGLE_THREAD_EXECUTOR
                                    )
                            )
                            .subscribe(this)
                }
            }
        }
    }

    /**
     * Queries with the given cursor, persists the response, then anchors the next token on a
     * boundary message. The whole chain is retried up to 3 times with backoff starting at 1s and
     * growing by 1.5, capped at 10s: 1s, 1.5s, 2.25s.
     */
    private fun call(options: MessageQueryRequest.MessageQueryOptions?): Completable {
        val store = MessageRemoteDataStore()
        return store.queryMessages(channelId, isFilterByParentId, parentId, isDeleted,
                includingTags = includingTags,
                excludingTags = excludingTags,
                type = type?.apiKey,
                last = options?.last,
                token = options?.token,
                first = options?.first)
                .toV2()
                .flatMap {
                    MessageQueryPersister().persist(it)
                            .andThen(Single.just(it))
                            .toV2()
                }
                .doOnSuccess {
                    val messages: List<EkoMessageDto>? = it.messages
                    if (messages?.isNotEmpty() == true) {
                        // The boundary is the first message in the list when stacking from the
                        // end, otherwise the last. If isDeleted is set, only messages whose
                        // deleted flag matches it count.
                        val message = if (stackFromEnd) messages.firstOrNull {
                            isDeleted == null || isDeleted == it.isDeleted
                        } else {
                            messages.lastOrNull {
                                isDeleted == null || isDeleted == it.isDeleted
                            }
                        }
                        val messageId = message?.messageId
                        // The previous token is used when stacking from the end, the next token
                        // otherwise; an empty token ends paging.
                        val nextPage = if (stackFromEnd) it.token.previous
                        else it.token.next
                        if (nextPage.isNullOrEmpty().not()) {
                            if (messageId.isNullOrEmpty().not()) {
                                // Keep the next page token for this message; it is loaded once the message has been seen.
                                messageIdAndTokenMap[messageId!!] = androidx.core.util.Pair(nextPage, false)
                                // The message may already have passed through apply, so its page
                                // is requested now.
                                if (messageIdSet.contains(messageId)) mapByMessage(messageId)
                            } else {
                                // No message qualifies to anchor the token, so the next page is
                                // fetched at once instead of waiting for apply.
                                val messageQueryOptions = MessageQueryRequest.MessageQueryOptions()
                                messageQueryOptions.token = nextPage
                                call(messageQueryOptions)
                                        .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                                        .subscribe(this)
                            }
                        }
                    }
                }
                .retryWhen(RetryWhen
                        .maxRetries(3)
                        .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                        .action { errorAndDuration ->
                            val throwable = errorAndDuration.throwable()
                            AmityLog.tag(TAG).e(throwable, "an error occurred, back-off for durationMs:%s",
                                    errorAndDuration.durationMs())
                        }
                        .build())
                .ignoreElement()
    }
    // endregion
}
