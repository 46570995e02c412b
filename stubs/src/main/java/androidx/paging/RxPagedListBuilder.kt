// Stand-in for the outside androidx.paging:paging-rxjava2 library (not served by any registry): builds
// legacy PagedLists of a DataSource.Factory as an RxJava 2 Flowable, handing on to paging-common.
package androidx.paging

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Each subscription gets a PagedList of a new DataSource, and a new one each time that DataSource
 * is invalidated.
 */
@Suppress("DEPRECATION")
class RxPagedListBuilder<Key : Any, Value : Any>(
    private val factory: DataSource.Factory<Key, Value>,
    private val config: PagedList.Config,
) {
    private var boundaryCallback: PagedList.BoundaryCallback<Value>? = null
    private var initialLoadKey: Key? = null

    fun setBoundaryCallback(callback: PagedList.BoundaryCallback<Value>?) = apply { boundaryCallback = callback }

    fun setInitialLoadKey(key: Key?) = apply { initialLoadKey = key }

    fun buildFlowable(strategy: BackpressureStrategy): Flowable<PagedList<Value>> = Observable.create<PagedList<Value>> { emitter ->
        // The list is built (waiting for its first load) on one thread and fetches its pages on another.
        val executor = Executors.newSingleThreadExecutor()
        val fetchExecutor = Executors.newSingleThreadExecutor()
        fun publish() {
            val dataSource = factory.create()
            dataSource.addInvalidatedCallback { if (!emitter.isDisposed) executor.execute(::publish) }
            emitter.onNext(
                PagedList.Builder(dataSource, config)
                    .setNotifyExecutor(executor)
                    .setFetchExecutor(fetchExecutor)
                    .setBoundaryCallback(boundaryCallback)
                    .setInitialKey(initialLoadKey)
                    .build()
            )
        }
        executor.execute(::publish)
        emitter.setCancellable {
            executor.shutdown()
            fetchExecutor.shutdown()
        }
    }.subscribeOn(Schedulers.io()).toFlowable(strategy)
}
