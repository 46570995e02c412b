// Stands in for outside code that no registry serves (androidx.paging:paging-rxjava2): a Pager's
// PagingData as an RxJava 2 Flowable, handing on to paging-common and kotlinx-coroutines-rx2.
package androidx.paging.rxjava2

import androidx.paging.Pager
import androidx.paging.PagingData
import io.reactivex.Flowable
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.rx2.asFlowable

/** Each PagingData of the pager; a slow subscriber gets only the latest. */
val <Key : Any, Value : Any> Pager<Key, Value>.flowable: Flowable<PagingData<Value>>
    get() = flow.conflate().asFlowable()
