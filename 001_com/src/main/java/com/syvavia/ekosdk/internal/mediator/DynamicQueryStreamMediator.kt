package com.syvavia.ekosdk.internal.mediator

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

/**
 * A query-stream mediator whose list also takes in the items that [provideReactorPublisher] reports
 * as made or changed after the list began: each goes on top of the list, unless it is there
 * already or [shouldInsertReactorId] refuses it.
 */
abstract class DynamicQueryStreamMediator<Entity : Any, ResponseDto : Any, Model : ReactorObject>(
    nonce: Int,
    val dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
) : QueryStreamMediator<Entity, ResponseDto>(nonce, dynamicQueryStreamKeyCreator) {

    // In the server's clock, which stamps the items' updatedAt.
    private val startedAt: DateTime = DateTime.now().plus(CoreClient.millisTimeDiff)

    abstract fun provideReactorPublisher(): Flowable<Model>

    open fun shouldInsertReactorId(reactorObject: Model): Boolean = true

    /**
     * Puts the reported items on top of the list until the returned Disposable is disposed.
     */
    fun observeReactor(): Disposable {
        return provideReactorPublisher()
            .filter { it.updatedAt()?.isAfter(startedAt) == true && shouldInsertReactorId(it) }
            .observeOn(Schedulers.io())
            .subscribe(
                { queryTokenDao.insertOnTop(hash, nonce, it.uniqueId()) },
                { AmityLog.e(it) }
            )
    }
}
