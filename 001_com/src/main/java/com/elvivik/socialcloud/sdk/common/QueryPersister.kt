package com.elvivik.socialcloud.sdk.common

import io.reactivex.rxjava3.core.Completable

/**
 * Saves everything a server response carries into the local stores; the Completable finishes once
 * all of it is saved.
 */
abstract class QueryPersister<Dto> {
    abstract fun persist(dto: Dto): Completable
}
