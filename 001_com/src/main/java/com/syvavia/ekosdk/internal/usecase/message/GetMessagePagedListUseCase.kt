/*
 * Builds a Room-backed PagedList of messages and drives server fetching with a boundary callback.
 * The WHERE clause comes from MessageKeyCreator, each row is mapped and composed into an
 * AmityMessage, and the callback keeps the next-page token between loads. Fetch errors are pushed
 * into a processor merged with the list stream, so a failed page ends that stream.
 */
package com.syvavia.ekosdk.internal.usecase.message

import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.chat.data.message.MessageModelMapper
import com.elvivik.socialcloud.sdk.chat.data.message.paging.MessageKeyCreator
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.chat.domain.message.SubChannelIdResolver
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The stored messages of a query as a paged list: pages are fetched from the server when the list
 * is empty and each time its end is reached, until the server has no more.
 */
internal class GetMessagePagedListUseCase {
    fun execute(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?
    ): Flowable<PagedList<AmityMessage>> = Flowable.defer {
        // Inside defer, so the id is resolved again for each subscription.
        val subChannelId = SubChannelIdResolver.resolve(channelId)
        // stackFromEnd picks newest first for the filter; the ORDER BY below follows the same
        // flag.
        val sortOption = if (stackFromEnd) AmityMessageQuerySortOption.LAST_CREATED else AmityMessageQuerySortOption.FIRST_CREATED
        val filter = MessageKeyCreator(
            subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, sortOption, type?.apiKey, null, null
        ).getFilterQuery()
        // DESC on channelSegment when stackFromEnd, so local rows run in the order the loaders
        // fetch them.
        val order = if (stackFromEnd) "DESC" else "ASC"
        val factory = UserDatabase.get().messageDao()
            .getDataSource(SimpleSQLiteQuery("SELECT * FROM message WHERE $filter ORDER BY channelSegment $order"))
            .map { MessageComposerUseCase().execute(MessageModelMapper().map(it)) }
        // Emits no lists; only an error from a page load, which mergeWith forwards to end the
        // stream.
        val errors = PublishProcessor.create<PagedList<AmityMessage>>()
        val callback = object : PagedList.BoundaryCallback<AmityMessage>() {
            // Next-page token: null before any load, "" once a page came back with no token, which
            // stops end-of-list loads.
            @Volatile private var token: String? = null
            // Set before a fetch and cleared in doFinally on success or failure; volatile because
            // doFinally runs on an io thread.
            @Volatile private var loading = false

            // No stored rows: fetch the first page, ignoring any saved token.
            override fun onZeroItemsLoaded() = load(first = true)

            override fun onItemAtEndLoaded(itemAtEnd: AmityMessage) = load(first = false)

            // Synchronized so that checking and setting loading cannot interleave between two
            // callbacks.
            @Synchronized
            private fun load(first: Boolean) {
                val next = token
                // Example: end reached with token null or "" → return; with token "abc" → fetch
                // the page after it.
                if (loading || (!first && next.isNullOrEmpty())) return
                loading = true
                val page = if (first || next == null) {
                    MessageManualFirstPageLoadUseCase().execute(
                        channelId, stackFromEnd, parentId, isFilterByParentId, isDeleted, includingTags, excludingTags, type, PAGE_SIZE
                    )
                } else {
                    MessageManualLoadWithTokenUsecase().execute(
                        channelId, stackFromEnd, parentId, isFilterByParentId, isDeleted, includingTags, excludingTags, type, next
                    )
                }
                // On success the token becomes the page's token, or "" when it has none.
                page.subscribeOn(Schedulers.io())
                    .doFinally { loading = false }
                    .subscribe({ token = it.token ?: "" }, { errors.onError(it) })
            }
        }
        // Placeholders off; LATEST keeps only the newest list when the consumer lags; toRx3
        // bridges the RxJava 2 Flowable.
        RxPagedListBuilder(factory, PagedList.Config.Builder().setPageSize(PAGE_SIZE).setEnablePlaceholders(false).build())
            .setBoundaryCallback(callback)
            .buildFlowable(BackpressureStrategy.LATEST)
            .toRx3()
            .mergeWith(errors)
    }

    private companion object {
        /**
         * Page size of the local list and the limit of the first server page; token pages send no
         * limit.
         */
        const val PAGE_SIZE = 20
    }
}
