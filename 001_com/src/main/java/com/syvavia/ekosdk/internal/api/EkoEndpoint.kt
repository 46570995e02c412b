/*
 * Holds the back-end addresses in volatile fields that any thread can read, and update replaces
 * them together. Subscribers hear of the HTTP address only when it changes.
 */
package com.syvavia.ekosdk.internal.api

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The back-end addresses in use, loaded at setup.
 */
object EkoEndpoint {

    private val httpUrlSubject: BehaviorSubject<String> = BehaviorSubject.create()

    @Volatile
    var httpUrl: String = ""
        private set

    @Volatile
    var socketUrl: String = ""
        private set

    @Volatile
    var mqttUrl: String = ""
        private set

    @Volatile
    var uploadUrl: String = ""
        private set

    fun update(httpUrl: String, socketUrl: String, mqttUrl: String, uploadUrl: String) {
        this.socketUrl = socketUrl
        this.mqttUrl = mqttUrl
        this.uploadUrl = uploadUrl
        // Compared first so that repeated calls with the same HTTP address emit nothing. The other
        // three addresses are already written by then, so subscribers that react to the emission
        // read them updated.
        if (this.httpUrl != httpUrl) {
            this.httpUrl = httpUrl
            httpUrlSubject.onNext(httpUrl)
        }
    }

    /**
     * Emits the HTTP address each time it changes.
     */
    fun observeHttpUrl(): Flowable<String> = httpUrlSubject.toFlowable(BackpressureStrategy.LATEST)
}
