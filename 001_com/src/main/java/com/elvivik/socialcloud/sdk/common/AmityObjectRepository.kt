/*
 * Gives subclasses one way to load an object by ID as a public model, reading a local cache first
 * and falling back to the server. Subclasses supply the cache lookup, the cache stream, the server
 * fetch-and-save and the entity-to-model mapper; observe and obtain combine them. obtain needs
 * fetchAndSave to write the object into the cache, because it answers by reading the cache again
 * after the fetch. The deprecated builders wrap a DataSource factory in an Rx PagedList stream of
 * fixed-size pages.
 */
package com.elvivik.socialcloud.sdk.common

import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import com.syvavia.ekosdk.EkoObject
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.core.exception.EntityExpiredException
import com.elvivik.socialcloud.sdk.core.exception.EntityNotFoundException
import com.elvivik.socialcloud.sdk.log.AmityLog
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class AmityObjectRepository<Entity : EkoObject, PublicModel : Any> {

    @Deprecated("Already moved to paging data, delete once breaking change is possible")
    private fun <T : Any> createRxCollectionBuilder(
        factory: DataSource.Factory<Int, T>,
        enablePlaceholders: Boolean,
    ): RxPagedListBuilder<Int, T> {
        // Pages hold DEFAULT_PAGE_SIZE items, 15, whatever the caller passes.
        val config = PagedList.Config.Builder()
            .setPageSize(DEFAULT_PAGE_SIZE)
            .setEnablePlaceholders(enablePlaceholders)
            .build()

        return RxPagedListBuilder<Int, T>(factory, config)
    }

    /**
     * Starts loading at key 0 with placeholders off, by delegating to the fuller overloads.
     */
    @Deprecated("Already moved to paging data, delete once breaking change is possible")
    fun <T : Any> createRxCollectionWithBoundaryCallback(
        factory: DataSource.Factory<Int, T>,
        callback: PagedList.BoundaryCallback<T>,
    ): Flowable<PagedList<T>> =
        createRxCollectionWithBoundaryCallback(factory, callback, INITIAL_LOAD_KEY_VALUE)

    @Deprecated("Already moved to paging data, delete once breaking change is possible")
    fun <T : Any> createRxCollectionWithBoundaryCallback(
        factory: DataSource.Factory<Int, T>,
        callback: PagedList.BoundaryCallback<T>,
        initialLoadKey: Int,
    ): Flowable<PagedList<T>> =
        createRxCollectionWithBoundaryCallback(factory, callback, initialLoadKey, false)

    /**
     * BUFFER backpressure keeps every emitted PagedList rather than dropping any when the
     * subscriber is slow.
     */
    @Deprecated("Already moved to paging data, delete once breaking change is possible")
    fun <T : Any> createRxCollectionWithBoundaryCallback(
        factory: DataSource.Factory<Int, T>,
        callback: PagedList.BoundaryCallback<T>,
        initialLoadKey: Int,
        enablePlaceholders: Boolean,
    ): Flowable<PagedList<T>> =
        createRxCollectionBuilder(factory, enablePlaceholders)
            .setBoundaryCallback(callback)
            .setInitialLoadKey(initialLoadKey)
            .buildFlowable(BackpressureStrategy.BUFFER)

    /**
     * Must leave the object in the cache, since obtain reads it back from there once this
     * completes.
     */
    abstract fun fetchAndSave(objectId: String): Completable

    /**
     * Returning null makes obtain treat the object as missing and fetch it.
     */
    abstract fun queryFromCache(objectId: String): Entity?

    abstract fun mapper(): ModelMapper<Entity, PublicModel>

    open fun observe(objectId: String): io.reactivex.rxjava3.core.Flowable<PublicModel> {
        // Emits a new public model every time the cached entity stream emits.
        return observeFromCache(objectId).map { mapper().map(it) }
    }

    abstract fun observeFromCache(objectId: String): io.reactivex.rxjava3.core.Flowable<Entity>

    open fun obtain(objectId: String): Single<PublicModel> {
        val TAG = "OTP2"

        // Kept as a value so the same cache lookup can run again after a server fetch.
        val queryFromCacheSingle = Single.fromCallable {
            AmityLog.tag(TAG).e("query cached data")
            queryFromCache(objectId) ?: throw EntityNotFoundException
        }

        // return cached object
        return queryFromCacheSingle
            .subscribeOn(Schedulers.io())
            .flatMap { entity ->
                if (entity.expiresAt?.isAfterNow == true) {
                    AmityLog.tag(TAG).e("return cached data")
                    Single.just(entity)
                } else {
                    Single.error(EntityExpiredException)
                }
            }
            .onErrorResumeNext { throwable ->
                AmityLog.tag(TAG).e(throwable.message.toString())
                // Only these two errors trigger a server fetch, and they are matched by equality
                // with the shared exception objects.
                if (throwable == EntityNotFoundException || throwable == EntityExpiredException) {
                    // fetch object from server
                    AmityLog.tag(TAG).e("fetching object from server")
                    // The re-read skips the expiry check, so a freshly saved entity is returned
                    // even if it has already expired.
                    fetchAndSave(objectId).andThen(Single.defer { queryFromCacheSingle })
                        .onErrorResumeNext { throwable ->
                            Single.error(
                                AmityException.create(
                                    "unknown error",
                                    throwable,
                                    AmityError.UNKNOWN
                                )
                            )
                        }
                } else {
                    // Any other error is passed on unchanged, without a fetch.
                    Single.error(throwable)
                }
            }
            .map { mapper().map(it) }
    }

    companion object {
        const val INITIAL_LOAD_KEY_VALUE = 0
        const val DEFAULT_PAGE_SIZE = 15
    }
}
