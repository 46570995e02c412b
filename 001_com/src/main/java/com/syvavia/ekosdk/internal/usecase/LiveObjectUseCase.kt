package com.syvavia.ekosdk.internal.usecase

import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.internal.TombstoneModelType
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * A live object: the stored copy, then again after it is fetched and each time it changes. An
 * object the server no longer has is remembered as a tombstone of its type, so that later live
 * objects of it end with the same error without asking the server again.
 */
abstract class LiveObjectUseCase<Entity : EkoObject, Model : Any> {

    abstract fun createRepository(): AmityObjectRepository<Entity, Model>

    /**
     * The model with what it refers to; null keeps the model as it is.
     */
    abstract fun composeModel(model: Model): Model?

    abstract fun tombstoneModelType(): TombstoneModelType

    fun execute(objectId: String): Flowable<Model> = Flowable.defer {
        val tombstone = tombstoneModelType() to objectId
        if (tombstone in tombstones) return@defer Flowable.error(notFound(objectId, null))
        val repository = createRepository()
        repository.observe(objectId)
            .mergeWith(
                repository.fetchAndSave(objectId)
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext { error ->
                        if (AmityError.from(error) == AmityError.ITEM_NOT_FOUND) {
                            tombstones += tombstone
                            io.reactivex.rxjava3.core.Completable.error(notFound(objectId, error))
                        } else io.reactivex.rxjava3.core.Completable.error(error)
                    }
            )
            .map { composeModel(it) ?: it }
    }

    private fun notFound(objectId: String, cause: Throwable?) =
        AmityException.create("${tombstoneModelType().name.lowercase()} $objectId not found", cause, AmityError.ITEM_NOT_FOUND)

    private companion object {
        val tombstones: MutableSet<Pair<TombstoneModelType, String>> = ConcurrentHashMap.newKeySet()
    }
}
