package com.elvivik.socialcloud.sdk.log

import timber.log.Timber

/**
 * The SDK's logger. It hands every line on to Timber, so an app sees the SDK's logs by planting a tree.
 */
object AmityLog {

    fun tag(tag: String): Timber.Tree = Timber.tag(tag)

    fun e(tag: String, message: String, vararg args: Any?) = Timber.tag(tag).e(message, *args)

    fun e(message: String, vararg args: Any?) = Timber.e(message, *args)

    fun e(throwable: Throwable) = Timber.e(throwable)

    fun e(throwable: Throwable, message: String?, vararg args: Any?) = Timber.e(throwable, message, *args)

    fun w(tag: String, message: String, vararg args: Any?) = Timber.tag(tag).w(message, *args)

    fun w(message: String, vararg args: Any?) = Timber.w(message, *args)

    fun i(tag: String, message: String, vararg args: Any?) = Timber.tag(tag).i(message, *args)

    fun i(message: String, vararg args: Any?) = Timber.i(message, *args)

    fun d(tag: String, message: String, vararg args: Any?) = Timber.tag(tag).d(message, *args)

    fun d(message: String, vararg args: Any?) = Timber.d(message, *args)
}
