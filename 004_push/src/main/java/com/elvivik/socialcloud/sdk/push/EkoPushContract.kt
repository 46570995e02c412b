/*
 * Declares the push operations (token registration, Baidu key storage, config check) as RxJava
 * types, so callers run them asynchronously.
 */
package com.elvivik.socialcloud.sdk.push

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

interface EkoPushContract {

  fun insertFcmToken(fcmToken: String): Completable
  fun insertBaiduApiKey(apiKey: String): Completable
  fun hasRegisteredConfig(): Flowable<Boolean>
  /**
   * All three parameters are nullable, unlike the other methods.
   */
  fun updateBaiduToken(
      token: String?, userId: String?,
      channelId: String?
  ): Completable

}
