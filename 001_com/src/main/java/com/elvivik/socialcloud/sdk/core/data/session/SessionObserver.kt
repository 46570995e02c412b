/*
 * Watches the stored current account and, each time it emits one with a non-empty access token,
 * sends a socket user lookup for that account's id and requests chat settings, both on the IO
 * scheduler. Results are never read; the subscriptions only trigger the requests.
 */
package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRepository
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.request.UserGetRequest
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.google.common.base.Strings

import io.reactivex.rxjava3.schedulers.Schedulers

object SessionObserver {

    /**
     * Each call adds another subscription, so calling init twice doubles the requests per account
     * emission.
     */
    fun init() {
        EkoDatabase.get()
            .accountDao()
            .currentAccountFlowable
            .filter{ !Strings.isNullOrEmpty(it.accessToken)}
            .toV3()
            .doOnNext { ekoAccount ->
                val userId = ekoAccount.userId
                dummySocketJumpStart(userId)
                fetchChatSettings()
            }
            .doOnError { }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    @Deprecated("To be removed along with socket")
    private fun dummySocketJumpStart(userId: String) {
        // The lookup's response is discarded; only sending the request matters here.
        EkoSocket
            .rpc(UserGetRequest(listOf(userId)))
            .toV3()
            .subscribeOn(Schedulers.io())
            .doOnError {}
            .subscribe({}, {})
    }

    private fun fetchChatSettings() {
        // A new repository is built on every account emission.
        NetworkSettingsRepository()
            .getChatSettings()
            .subscribeOn(Schedulers.io())
            .doOnError {}
            .subscribe({}, {})

    }
}
