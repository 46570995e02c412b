/*
 * Registers this device for a user and also offers a socket restart signal. Before the network
 * call, it resets local account rows and activates an account whose device id goes into the
 * request. Failed HTTP responses become AmityException errors and are retried with backoff. On
 * success, it caches the server-to-device clock offset and stores the tokens and user data.
 * restart waits for the socket to report a disconnect, then a connect.
 */
package com.syvavia.ekosdk.internal.repository.user.helper

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.SocketConnectionEvent
import com.syvavia.ekosdk.internal.api.dto.EkoUserQueryDto
import com.syvavia.ekosdk.internal.api.http.request.RegisterDeviceRequest
import com.syvavia.ekosdk.internal.api.http.request.RegisterDeviceResponse
import com.syvavia.ekosdk.internal.api.mapper.EkoUserSingleMapper
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import com.syvavia.ekosdk.internal.data.model.EkoAccountCache
import com.github.davidmoten.rx2.RetryWhen
import com.google.gson.JsonObject
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.Headers
import org.joda.time.DateTime
import timber.log.Timber
import java.util.concurrent.TimeUnit

internal class RegisterDeviceManager(
    private val userId: String,
    private val displayName: String?,
    private val authToken: String?
) {

    fun register(apiKey: String): Single<RegisterDeviceResponse> {
        // Registering the cached current user deactivates that account; registering any other user
        // logs it out first.
        val isCurrentUser = userId == EkoAccountCache.getMyUserId().get()

        if (isCurrentUser) {
            deactivateAccount()
        } else {
            logoutAccount()
        }

        // Activation must come after the deactivate or logout step, because the returned account
        // supplies the deviceId sent in the request.
        val account = activateAccount()

        val request = RegisterDeviceRequest.create(
            userId,
            displayName,
            account.deviceId,
            authToken
        )

        return EkoApi.auth()
            .registerDevice(apiKey, request)
            .flatMap {
                // A missing error body is read as "{}", which has no "code" field, so the error
                // falls back to UNKNOWN.
                if (!it.isSuccessful) {
                    val errorBody = EkoGson.get().fromJson(it.errorBody()?.string() ?: "{}", JsonObject::class.java)
                    val exception = if (errorBody.isJsonObject && errorBody.has("code")) {
                        val code = errorBody.get("code").toString()
                        AmityException.create("", null, AmityError.from(code.toInt()))
                    } else {
                        AmityException.create("", null, AmityError.UNKNOWN)
                    }
                    return@flatMap Single.error<RegisterDeviceResponse>(exception)
                } else {
                    // The clock offset is taken from successful responses only, and before the
                    // body is handed on.
                    cacheTimeDiff(it.headers())
                    return@flatMap Single.just(it.body()!!)
                }
            }
            // retry with backoff unless the user is globally banned
            .retryWhen(
                RetryWhen.retryIf { AmityError.from(it) != AmityError.USER_IS_GLOBAL_BANNED }
                    .maxRetries(3)
                    .exponentialBackoff(1L, 10L, TimeUnit.SECONDS, 1.5)
                    .build()
            )
            .doOnSuccess { insertOrUpdate(account, it) }
            .doOnError { Timber.e(it) }
    }

    private fun deactivateAccount() {
        EkoDatabase.get().accountDao().deactivateAccount(userId)
    }

    private fun logoutAccount() {
        EkoDatabase.get().accountDao().logoutAccount(userId)
    }

    private fun activateAccount(): EkoAccount {
        return EkoDatabase.get().accountDao().activateAccount(userId)
    }

    private fun cacheTimeDiff(headers: Headers) {
        // With no Date header, the stored offset stays unchanged.
        val serverTime = headers.getDate("date")?.time ?: return
        val deviceTime = DateTime.now().millis
        // A server time of 10000 ms and a device time of 9400 ms give +600, meaning the device
        // clock is behind; toInt then narrows the Long.
        val timeDiff = serverTime - deviceTime
        AmityCoreClient.setMillisTimeDiff(timeDiff.toInt())
    }

    private fun insertOrUpdate(account: EkoAccount, response: RegisterDeviceResponse) {
        account.refreshToken = response.refreshToken
        account.accessToken = response.accessToken

        val dto = EkoUserQueryDto()
        dto.users = response.users
        dto.files = response.files

        // The mapper's return value is not used here.
        EkoUserSingleMapper.MAPPER.map(dto)

        EkoDatabase.get().accountDao().update(account)
    }

    /**
     * Emits the first connected event seen after a disconnected event; completes empty if the
     * event stream ends before either one.
     */
    fun restart(): Maybe<SocketConnectionEvent> {
        return disconnect().flatMap { connect() }
    }

    private fun disconnect(): Maybe<SocketConnectionEvent> {
        return EkoSocket.connectionEvent()
            .filter { !it.isConnected }
            .firstElement()
    }

    private fun connect(): Maybe<SocketConnectionEvent> {
        return EkoSocket.connectionEvent()
            .filter { it.isConnected }
            .firstElement()
    }
}
