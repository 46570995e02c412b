/*
 * Loads comments page by page on demand and streams the growing list. load() fetches the first
 * page and then follows the returned token, appending comment IDs to ids and pushing them through
 * idPublisher. getResult() listens to that subject and re-runs the comment query for the current
 * IDs on every push. token, ids and isLoading are shared by both paths, so hasMore() reflects the
 * last finished load.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.comment.CommentManualFirstPageLoadUseCase
import com.syvavia.ekosdk.internal.usecase.comment.CommentManualLoadWithTokenUsecase
import com.syvavia.ekosdk.internal.usecase.comment.CommentManualQueryUseCase

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject

class AmityCommentLoader internal constructor(
    private val referenceId: String,
    private val referenceType: String,
    private val isFilterByParentId: Boolean,
    private val parentId: String?,
    private val isDeleted: Boolean?,
    private val sortOption: AmityCommentSortOption
) {
    /**
     * Holds IDs in load order. It is replaced by the query's returned IDs whenever getResult()
     * emits, and later pages are appended to that new list.
     */
    private var ids: MutableList<String> = mutableListOf()
    /**
     * A BehaviorSubject, so a subscriber that arrives after a load still gets the latest ID list.
     */
    private val idPublisher = BehaviorSubject.create<List<String>>()
    /**
     * Null before the first page, otherwise the token returned by the last load; an empty token
     * ends paging.
     */
    private var token: String? = null
    private val pageSize: Int
        get() = 15
    /**
     * Blocks overlapping requests and is reset when the request terminates or is disposed.
     */
    private var isLoading = false

    /**
     * For example, before any load the token is null, so this returns true. After a page comes
     * back with an empty token, it returns false.
     */
    fun hasMore() = token?.isNotEmpty() ?: true

    fun getResult(): Flowable<List<AmityComment>> {
        return getResultV3().toV2()
    }

    private fun getResultV3(): io.reactivex.rxjava3.core.Flowable<List<AmityComment>> {
        // switchMap drops the previous query when new IDs arrive. Each query reads the ids field
        // and hasMore() at the time of the push, not the value that was emitted.
        return idPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .switchMap { CommentManualQueryUseCase().execute(
                referenceType = referenceType,
                referenceId = referenceId,
                isFilterByParentId = isFilterByParentId,
                parentId = parentId,
                isDeleted = isDeleted,
                sortOption = sortOption,
                ids = ids,
                hasMore = hasMore()) }
            .map {
                ids = it.map { comment -> comment.commentId }.toMutableList()
                it
            }
            .doOnSubscribe { idPublisher.onNext(ids) }
    }


    fun load(): Completable {
        return makeRequest().toV2()
    }

    private fun makeRequest(): io.reactivex.rxjava3.core.Completable {
        // While a request is in flight, a second call sends nothing and returns a Completable that
        // never completes.
        if (isLoading) return io.reactivex.rxjava3.core.Completable.never()
        isLoading = true
        return when {
            // First page, requested with a limit of pageSize (15).
            token == null -> {
                CommentManualFirstPageLoadUseCase().execute(referenceId = referenceId, referenceType = referenceType, isFilterByParentId = isFilterByParentId, parentId = parentId, isDeleted = isDeleted, sortOption = sortOption, limit = pageSize).subscribeOn(
                    Schedulers.io()).doOnSuccess {
                    // The token is saved before the IDs are published, so the query that the push
                    // triggers already sees the new hasMore() value.
                    token = it.token
                    ids.addAll(it.ids)
                    idPublisher.onNext(ids)
                }.ignoreElement()
            }
            // Later pages are requested with the stored token instead of a limit; an empty token
            // falls through to an immediate complete.
            token!!.isNotEmpty() -> {
                CommentManualLoadWithTokenUsecase().execute(referenceId = referenceId, referenceType = referenceType, isFilterByParentId = isFilterByParentId, parentId = parentId, isDeleted = isDeleted, token = token!!).subscribeOn(Schedulers.io()).doOnSuccess {
                    token = it.token
                    ids.addAll(it.ids)
                    idPublisher.onNext(ids)
                }.ignoreElement()
            }
            else -> io.reactivex.rxjava3.core.Completable.complete()
        }.doOnTerminate { isLoading = false }.doOnDispose { isLoading = false }
    }
}
