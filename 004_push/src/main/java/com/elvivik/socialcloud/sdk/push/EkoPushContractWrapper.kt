/*
 * Keeps one process-wide wrapper around an EkoPushContract. init stores it and completes a shared
 * SingleSubject, so getInstance callers that subscribe before init receive it once init runs.
 */
package com.elvivik.socialcloud.sdk.push

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.SingleSubject

class EkoPushContractWrapper private constructor(val pushContract: EkoPushContract) {


    companion object {
        private val instancePublisher: SingleSubject<EkoPushContractWrapper> =
            SingleSubject.create()
        @JvmStatic
        private var wrapperInstance: EkoPushContractWrapper? = null

        @JvmStatic
        fun init(pushContract: EkoPushContract) {
            val contractWrapper = EkoPushContractWrapper(pushContract = pushContract)
            wrapperInstance = contractWrapper
            // A SingleSubject takes only its first value, so a later init changes wrapperInstance
            // but not what subject subscribers receive.
            instancePublisher.onSuccess(contractWrapper)

        }

        @JvmStatic
        fun getInstance(): Single<EkoPushContractWrapper> {
            return wrapperInstance?.let { Single.just(it) } ?: instancePublisher
        }

    }
}
