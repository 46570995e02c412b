/*
 * Registers an FCM token through the push contract on the IO scheduler, and only once the push
 * provider is initialized.
 */
package com.elvivik.socialcloud.sdk.push;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AmityFcm implements PushService {


    private AmityFcm() {
        // NOP

    }

    public Completable setup(@NonNull String fcmToken) {
        if (!PushInitProvider.isInitialized()) {
            // never() neither completes nor errors, so subscribers wait indefinitely.
            return Completable.never();
        }
        // doOnError only observes failures, which still reach the subscriber.
        return EkoPushContractWrapper.Companion.getInstance()
                .flatMapCompletable(wrapper -> wrapper.getPushContract().insertFcmToken(fcmToken))
                .doOnError(error -> {
                    // NO-OP
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    public static AmityFcm create() {
        return new AmityFcm();
    }
}
