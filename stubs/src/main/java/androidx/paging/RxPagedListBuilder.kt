// Stands in for outside code that no registry serves (androidx.paging:paging-rxjava2): the builder of
// an RxJava 2 stream of PagedLists, handing on to paging-common's PagedList.Builder.
package androidx.paging

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Emits a PagedList over a data source of [dataSourceFactory], and a new one over a fresh source
 * each time the current source is invalidated, starting where the last list was.
 */
@Suppress("DEPRECATION")
class RxPagedListBuilder<Key : Any, Value : Any>(
    private val dataSourceFactory: DataSource.Factory<Key, Value>,
    private val config: PagedList.Config
) {
    private var boundaryCallback: PagedList.BoundaryCallback<Value>? = null
    private var initialLoadKey: Key? = null

    fun setBoundaryCallback(boundaryCallback: PagedList.BoundaryCallback<Value>?) = apply { this.boundaryCallback = boundaryCallback }

    fun setInitialLoadKey(key: Key?) = apply { initialLoadKey = key }

    fun buildFlowable(backpressureStrategy: BackpressureStrategy): Flowable<PagedList<Value>> {
        return Observable.create<PagedList<Value>> { emitter ->
            val executor = Executors.newSingleThreadExecutor()
            emitter.setCancellable { executor.shutdown() }
            fun emitList(initialKey: Key?) {
                val source = dataSourceFactory.create()
                var list: PagedList<Value>? = null
                source.addInvalidatedCallback(object : DataSource.InvalidatedCallback {
                    override fun onInvalidated() {
                        source.removeInvalidatedCallback(this)
                        @Suppress("UNCHECKED_CAST")
                        if (!emitter.isDisposed) executor.execute { emitList(list?.lastKey as Key? ?: initialKey) }
                    }
                })
                list = PagedList.Builder(source, config)
                    .setNotifyExecutor(executor)
                    .setFetchExecutor(executor)
                    .setBoundaryCallback(boundaryCallback)
                    .setInitialKey(initialKey)
                    .build()
                emitter.onNext(list)
            }
            executor.execute { emitList(initialLoadKey) }
        }.subscribeOn(Schedulers.io()).toFlowable(backpressureStrategy)
    }
}
