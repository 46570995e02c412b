/*
 * Base for paging callbacks that also serve as their own completion observer; subclasses supply
 * the first-load step.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.core.utils.getCurrentClassAndMethodNames
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

abstract class EkoBoundaryCallback<EKO_OBJECT : Any>(
    val pageSize: Int
) : PagedList.BoundaryCallback<EKO_OBJECT>(), CompletableObserver {

    /**
     * Read once from the session store when the callback is built.
     */
    val userId: String = SessionLocalDataStore().getActiveUserId()

    abstract fun onFirstLoaded()

    override fun onSubscribe(d: Disposable) {

    }

    override fun onComplete() {

    }

    /**
     * Errors are logged under the current class and method name and go no further; subscribe and
     * complete do nothing.
     */
    override fun onError(e: Throwable) {
        AmityLog.tag(getCurrentClassAndMethodNames()).e(e)
    }
}
