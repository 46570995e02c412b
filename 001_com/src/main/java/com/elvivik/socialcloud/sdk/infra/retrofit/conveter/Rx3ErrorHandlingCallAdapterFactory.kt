/*
 * Wraps Retrofit's standard RxJava 3 call adapter so that the error of any Single, Completable,
 * Maybe, Flowable or Observable a service method returns reaches subscribers as an AmityException.
 * Values and completion pass through untouched; only the error signal is replaced.
 */
package com.elvivik.socialcloud.sdk.infra.retrofit.conveter

import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * RxJava 3 call adapters whose errors are [AmityException]s: an HTTP error carries the code and
 * message of the back end's error body and the HTTP status, a transport failure is a connection
 * error.
 */
class Rx3ErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    /**
     * Made with create(), so the adapted calls run on the subscribing thread unless the caller
     * adds a scheduler.
     */
    private val original = RxJava3CallAdapterFactory.create()

    /**
     * A null from the standard factory, for a return type it doesn't handle, is passed on, so
     * Retrofit moves on to its next factory.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = original.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return ErrorMappingCallAdapter(adapter)
    }

    private class ErrorMappingCallAdapter(private val wrapped: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {

        override fun responseType(): Type = wrapped.responseType()

        override fun adapt(call: Call<Any>): Any {
            return when (val result = wrapped.adapt(call)) {
                is Single<*> -> result.onErrorResumeNext { Single.error(it.toAmityException()) }
                is Completable -> result.onErrorResumeNext { Completable.error(it.toAmityException()) }
                is Maybe<*> -> result.onErrorResumeNext { Maybe.error(it.toAmityException()) }
                is Flowable<*> -> result.onErrorResumeNext { Flowable.error(it.toAmityException()) }
                is Observable<*> -> result.onErrorResumeNext { Observable.error(it.toAmityException()) }
                else -> result
            }
        }

        /**
         * An error that is already an AmityException is kept as it is, so it is never wrapped a
         * second time.
         */
        private fun Throwable.toAmityException(): AmityException =
            this as? AmityException ?: AmityException.fromThrowable(this)
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to get the factory. Each call gives
         * a new factory with its own standard delegate.
         */
        fun create(): CallAdapter.Factory = Rx3ErrorHandlingCallAdapterFactory()
    }
}
