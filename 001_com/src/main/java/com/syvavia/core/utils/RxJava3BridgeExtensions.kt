/*
 * Converts Completable, Single, Flowable and Maybe between RxJava 2 and RxJava 3 in both
 * directions through RxJavaBridge converters. This lets code on one version consume streams
 * produced by the other.
 */
package com.syvavia.core.utils

import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * RxJava 3 types take converters through to(), while RxJava 2 types use the as method, which needs
 * backticks in Kotlin because as is a keyword.
 */
fun io.reactivex.rxjava3.core.Completable.toV2(): Completable = to(RxJavaBridge.toV2Completable())

fun io.reactivex.Completable.toV3(): io.reactivex.rxjava3.core.Completable = `as`(RxJavaBridge.toV3Completable())

fun <T : Any> io.reactivex.rxjava3.core.Single<T>.toV2(): Single<T> = to(RxJavaBridge.toV2Single())

fun <T : Any> io.reactivex.Single<T>.toV3(): io.reactivex.rxjava3.core.Single<T> = `as`(RxJavaBridge.toV3Single())

fun <T : Any> io.reactivex.rxjava3.core.Flowable<T>.toV2(): Flowable<T> = to(RxJavaBridge.toV2Flowable())

fun <T : Any> io.reactivex.Flowable<T>.toV3(): io.reactivex.rxjava3.core.Flowable<T> = `as`(RxJavaBridge.toV3Flowable())

fun <T : Any> io.reactivex.rxjava3.core.Maybe<T>.toV2(): Maybe<T> = to(RxJavaBridge.toV2Maybe())

fun <T : Any> io.reactivex.Maybe<T>.toV3(): io.reactivex.rxjava3.core.Maybe<T> = `as`(RxJavaBridge.toV3Maybe())
