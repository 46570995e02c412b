/*
 * Loads messages page by page on demand and streams them. load() fetches a page, appends its ids
 * and pushes the list through a BehaviorSubject. getResult() answers each push by querying
 * messages for those ids. A null token means no page has loaded yet, a non-empty one means more
 * pages, and an empty one means the end.
 */
package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import com.syvavia.ekosdk.internal.usecase.message.MessageManualFirstPageLoadUseCase
import com.syvavia.ekosdk.internal.usecase.message.MessageManualLoadWithTokenUsecase
import com.syvavia.ekosdk.internal.usecase.message.MessageManualQueryUseCase
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class AmityMessageLoader internal constructor(
    private val channelId: String,
    private val stackFromEnd: Boolean,
    private val parentId: String?,
    private val isFilterByParentId: Boolean,
    private var isDeleted: Boolean?,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val type: AmityMessage.DataType?
) {

    /**
     * Ordered message ids loaded so far. Each page appends to it, and getResult() replaces it with
     * the ids of the messages its query returns.
     */
    private var ids: MutableList<String> = mutableListOf()
    private val idPublisher: BehaviorSubject<List<String>> = BehaviorSubject.create()
    private var token: String? = null
    private var isLoading = false

    fun hasMore(): Boolean {
        // A null token (nothing loaded yet) also counts as more, so this is true before the first
        // load(). It turns false only once a page returns an empty token.
        return token?.isNotEmpty() ?: true
    }

    fun getResult(): Flowable<List<AmityMessage>> {
        return idPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .switchMap {
                // Each id list push cancels the previous query through switchMap and runs a new
                // one with the pushed ids and hasMore() value.
                MessageManualQueryUseCase().execute(
                    channelId,
                    parentId,
                    isFilterByParentId,
                    isDeleted,
                    includingTags,
                    excludingTags,
                    type,
                    it,
                    hasMore()
                ).toV2()
            }
            .map { list ->
                ids = list.map { message -> message.getMessageId() }.toMutableList()
                list
            }
            .doOnSubscribe {
                // Pushes the current ids on subscribe, so a new subscriber gets a query at once,
                // even before any load().
                idPublisher.onNext(ids)
            }
    }

    fun load(): Completable {
        return makeRequest()
    }

    private fun makeRequest(): Completable {
        if (isLoading) {
            // While a load is in flight, this returns a Completable that neither completes nor
            // errors.
            return Completable.never()
        }

        isLoading = true
        val pageSize = getPageSize()

        // Example: the first call has a null token, so it fetches 20 ids and stores the returned
        // token. A non-empty token makes the next call continue from it, and an empty one makes
        // later calls just complete.
        val makeRequest: Completable = if (token == null) {
            MessageManualFirstPageLoadUseCase().execute(
                channelId,
                stackFromEnd,
                parentId,
                isFilterByParentId,
                isDeleted,
                includingTags,
                excludingTags,
                type,
                pageSize
            ).toV2()
                .subscribeOn(Schedulers.io())
                .doOnSuccess { result ->
                    token = result.token
                    // The pushed list is this page's, even if a query answer replaces ids meanwhile.
                    val loaded = ids + result.ids
                    ids = loaded.toMutableList()
                    idPublisher.onNext(loaded)
                }.ignoreElement()
        } else if (token!!.isNotEmpty()) {
            MessageManualLoadWithTokenUsecase().execute(
                channelId,
                stackFromEnd,
                parentId,
                isFilterByParentId,
                isDeleted,
                includingTags,
                excludingTags,
                type,
                token!!
            ).toV2()
                .subscribeOn(Schedulers.io())
                .doOnSuccess { result ->
                    token = result.token
                    // The pushed list is this page's, even if a query answer replaces ids meanwhile.
                    val loaded = ids + result.ids
                    ids = loaded.toMutableList()
                    idPublisher.onNext(loaded)
                }.ignoreElement()
        } else {
            Completable.complete()
        }

        // Clears the busy flag whether the request finishes, fails or is disposed, so a later
        // load() can run.
        return makeRequest
            .doOnTerminate { isLoading = false }
            .doOnDispose { isLoading = false }
    }

    private fun getPageSize(): Int {
        return 20
    }
}
