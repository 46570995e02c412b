/*
 * Loads the comments of one reference from the remote store page by page, clears the local
 * comments when the first page arrives, and persists each page. The constructor requests the first
 * page at once. Each later page is tied to the last matching comment of the page before it, and it
 * is fetched once that comment passes through apply. commentIdAndTokenMap and commentIdSet are
 * shared between that mapping path and the network callbacks, and every query is subscribed on one
 * shared single-thread executor. delaySubject completes when the first load ends, whether it
 * succeeds or fails.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import android.annotation.SuppressLint
import androidx.arch.core.util.Function
import androidx.core.util.Pair
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.social.data.comment.CommentLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.comment.CommentQueryPersister
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.github.davidmoten.rx2.RetryWhen
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * isDeleted set to null matches comments in any deleted state; otherwise only comments whose
 * deleted flag equals it can anchor the next page.
 */
class EkoCommentBoundaryCallback(
    private val referenceId: String,
    private val referenceType: String,
    private val isFilterByParentId: Boolean,
    private val parentId: String?,
    private val isDeleted: Boolean?,
    private val sortBy: AmityCommentSortOption,
    pageSize: Int,
    private val delaySubject: Subject<Boolean>,

    ) : EkoBoundaryCallback<AmityComment>(pageSize), Function<AmityComment, AmityComment> {

    /**
     * key = commentId,
     * value = <next page token, whether that page is being loaded>
     */
    private val commentIdAndTokenMap: ConcurrentMap<String, Pair<String?, Boolean?>> = Maps.newConcurrentMap()
    /**
     * Ids of comments already mapped through apply, so a page that arrives after its anchor
     * comment was shown can start the next page at once.
     */
    private val commentIdSet: MutableSet<String> = Sets.newConcurrentHashSet()

    init {
        // The first page is requested as soon as the callback is built; the three paging hooks
        // below are empty, so later pages are driven only by apply and the success handler in
        // call.
        onFirstLoaded()
    }

    override fun onItemAtFrontLoaded(itemAtFront: AmityComment) {
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityComment) {
    }

    override fun onZeroItemsLoaded() {
    }

    override fun onFirstLoaded() {
        val options = CommentQueryRequest.CommentQueryRequestOptions()
        options.limit = pageSize
        options.type = "pagination"
        AmityLog.tag(EkoCommentBoundaryCallback::class.java.name).i("onFirstLoaded")
        // delaySubject also completes on error, which reaches here only after call has used up its
        // retries.
        call(options)
                .doOnComplete {
                    delaySubject.onComplete()
                }
                .doOnError {
                    delaySubject.onComplete()
                }
                .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                .subscribe(this)
    }

    /**
     * Runs for each comment mapped into the list, records its id and starts the next page if this
     * comment anchors one.
     */
    override fun apply(input: AmityComment): AmityComment {
        val commentId: String = input.commentId
        commentIdSet.add(commentId)
        mapByComment(commentId)
        return input
    }

    @SuppressLint("CheckResult")
    private fun mapByComment(commentId: String) {
        commentIdAndTokenMap[commentId]?.let {
            val cursorToken = it.first
            val isLoading = it.second
            // Nothing to do when there is no token or the page is already being loaded (or another
            // caller marks it as loading first), so a comment mapped many times starts at most one
            // query; after success the entry stays marked as loading, so that page is not fetched
            // again.
            if (cursorToken.isNullOrEmpty() || isLoading == true
                    || !commentIdAndTokenMap.replace(commentId, it, Pair.create(cursorToken, true))) {
                return
            }
            val options = CommentQueryRequest.CommentQueryRequestOptions()
            options.token = cursorToken
            options.type = "pagination"
            call(options)
                    .doOnError {
                        // Marks the entry as not loading after a final failure, so mapping the
                        // comment again retries the page.
                        commentIdAndTokenMap[commentId] = Pair.create(cursorToken, false)
                    }
                    .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                    .subscribe(this)
        }
    }

    @Deprecated("hack before moving to paging data")
    private fun clearComments(): Completable {
        // Deletes every stored comment for referenceId, whatever its parentId or deleted state.
        return CommentLocalDataStore().deleteByReferenceId(referenceId)
                .toV2()
                .subscribeOn(Schedulers.io())
    }

    private fun call(options: CommentQueryRequest.CommentQueryRequestOptions): Completable {

        val queryRequest: CommentQueryRequest = CommentQueryRequest(referenceId,
                referenceType,
                isFilterByParentId,
                parentId,
                sortByFirstCreate = sortBy.apiKey,
                options = options)
        // The whole chain is retried up to 3 times, with waits that start at 1 second and grow by
        // 1.5 each time, up to a cap of 10 seconds (1 s, 1.5 s, 2.25 s); the page is persisted
        // before the success handler runs.
        return CommentRemoteDataStore().queryComments(queryRequest)
                .toV2()
                .flatMap {
                    // An empty token means the first page, so the old local comments are removed
                    // before the new page is persisted.
                    when (options.token.isNullOrEmpty()) {
                        true -> clearComments().andThen(Single.defer { Single.just(it) })
                        false -> Single.just(it)
                    }
                }
                .flatMap {
                    Single.defer {
                        CommentQueryPersister()
                                .persist(it)
                                .toV2()
                                .andThen(Single.just(it))
                    }
                }
                .doOnSuccess { it: EkoCommentAndUserListDto ->
                    val comments = it.getComments()

                    if (!comments.isNullOrEmpty()) {
                        // The anchor is the last comment that passes the isDeleted filter; with
                        // isDeleted = false and a page [a(deleted=false), b(deleted=true)], the
                        // anchor is a.
                        val lastNonNullDeletedComment: EkoCommentDto? = comments.lastOrNull { isDeleted == null || isDeleted == it.deleted }
                        val lastNonNullDeletedCommentId: String? = lastNonNullDeletedComment?.commentId
                        val paging = it.token
                        if (paging.next.isNullOrEmpty()) {
                            //do nothing
                        } else {
                            when (lastNonNullDeletedCommentId.isNullOrEmpty()) {
                                false -> {
                                    val tokenAndStatus = Pair.create(paging.next, false)
                                    commentIdAndTokenMap[lastNonNullDeletedCommentId!!] = tokenAndStatus
                                    // apply will not run again for a comment that is already
                                    // shown, so the next page is started here instead.
                                    if (commentIdSet.contains(lastNonNullDeletedCommentId)) {
                                        mapByComment(lastNonNullDeletedCommentId)
                                    }
                                }
                                // No comment in this page passes the filter, so nothing would
                                // reach apply and trigger the next page; it is fetched directly.
                                true -> {
                                    val nextQueryRequestOptions = CommentQueryRequest.CommentQueryRequestOptions()
                                    nextQueryRequestOptions.type = "pagination"
                                    nextQueryRequestOptions.token = paging.next

                                    call(nextQueryRequestOptions)
                                            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                                            .subscribe(this)
                                }
                            }
                        }
                    }
                }
                .retryWhen(
                        RetryWhen.maxRetries(3)
                                .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                                .action { errorAndDuration: RetryWhen.ErrorAndDuration ->
                                    AmityLog.tag(EkoCommentBoundaryCallback::class.java.name).e(errorAndDuration.throwable(), "an error occurred, back-off for durationMs:%s", errorAndDuration.durationMs())
                                }
                                .build()
                )
                .ignoreElement()
    }

    companion object {
        /**
         * Shared by all instances, so query subscriptions from every callback run one at a time on
         * this thread.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
