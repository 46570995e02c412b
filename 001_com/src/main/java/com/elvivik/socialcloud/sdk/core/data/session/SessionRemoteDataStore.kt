/*
 * Makes the session network calls through the shared HTTP client and returns each result as a
 * Single. Device registration checks the HTTP status itself. It also stores the server's clock
 * offset in CoreClient.millisTimeDiff, which VerifyCurrentAccessTokenFunction subtracts when it
 * checks token expiry. Reading a session first fetches the stored API key and then the active
 * account's access token from SessionLocalDataStore.
 */
package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.data.session.dto.RegisterDeviceRequest
import com.elvivik.socialcloud.sdk.core.data.session.dto.RegisterDeviceResponse
import com.elvivik.socialcloud.sdk.core.data.session.dto.SessionDto
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime
import retrofit2.HttpException

class SessionRemoteDataStore {

    /**
     * Registers this device for the user (a visitor when [userId] is null) and gets new tokens. The
     * response's Date header gives the server's clock offset.
     */
    @Suppress("UNUSED_PARAMETER")
    fun registerDevice(
        apiKey: String,
        userId: String?,
        displayName: String?,
        deviceId: String,
        authToken: String?,
        isLegacyVersion: Boolean,
        authSignature: String? = null,
        authSignatureExpiresAt: DateTime? = null
    ): Single<RegisterDeviceResponse> {
        // The request carries the user id, device id, display name and the auth token and
        // signature values as given. isLegacyVersion does not go into it.
        val request = RegisterDeviceRequest(userId, deviceId, displayName, authToken, authSignature, authSignatureExpiresAt)
        return AmityHttpClient.get(SessionApi::class)
            .flatMap { it.registerDevice(apiKey, request) }
            .flatMap { response ->
                val body = response.body()
                // A non-success status or an empty body becomes an AmityException that wraps
                // Retrofit's HttpException, so the error keeps the response status.
                if (!response.isSuccessful || body == null) {
                    Single.error(AmityException.fromThrowable(HttpException(response)))
                } else {
                    response.headers().getDate("Date")?.let {
                        // Example: if the Date header reads 10:00:05 and the device clock reads
                        // 10:00:00, the offset is +5000 ms. With no Date header, the earlier
                        // offset stays as it was.
                        CoreClient.millisTimeDiff = it.time - System.currentTimeMillis()
                    }
                    Single.just(body)
                }
            }
    }

    /**
     * The session of the active account's access token, with its user.
     */
    fun getSessionWithUser(): Single<SessionDto> {
        // The API key is read first. Before setup() the key lookup fails with UNSUPPORTED, and no
        // request is sent.
        return SessionLocalDataStore().apiKey
            .flatMap { apiKey ->
                val accessToken = SessionLocalDataStore().getCurrentAccount()?.accessToken
                    ?: return@flatMap Single.error(
                        AmityException.create("no access token", null, AmityError.UNAUTHORIZED_ERROR)
                    )
                // The stored access token goes out as the bearer Authorization header of this one
                // request.
                AmityHttpClient.get(SessionApi::class)
                    .flatMap { it.getSession(apiKey.apiKey, AmityOkHttp.bearer(accessToken)) }
            }
    }

    /**
     * Emits the back end's success flag as it is; false is a normal value, not an error.
     */
    fun revokeAccessToken(): Single<Boolean> {
        return AmityHttpClient.get(SessionApi::class)
            .flatMap { it.revokeAccessToken() }
            .map { it.success }
    }
}
