/*
 * Declares a setup step that takes a string and completes asynchronously.
 */
package com.elvivik.socialcloud.sdk.push

import io.reactivex.rxjava3.core.Completable

interface PushService {

  fun setup(applicationContext: String): Completable

}
