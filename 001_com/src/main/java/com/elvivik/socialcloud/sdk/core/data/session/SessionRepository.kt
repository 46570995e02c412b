/*
 * SessionRepository handles login, logout and token renewal for user and visitor accounts, backed
 * by local and remote session stores. Each login first activates a local account on an IO thread.
 * User-id and visitor logins then check the stored access token and renew it only if that check
 * fails. Access-token login instead always fetches the remote session, checks that the caller
 * matches, registers the device and stores the returned tokens. Display-name updates are started
 * only after a login completes, and run detached from the returned Completable.
 */
package com.elvivik.socialcloud.sdk.core.data.session

import co.amity.rxbridge.toRx2
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.data.notification.device.DeviceNotificationRepository
import com.elvivik.socialcloud.sdk.core.data.user.UserQueryPersister
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.exception.EntityNotFoundException
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.session.LoginMethod
import com.elvivik.socialcloud.sdk.model.core.user.AmityUserType
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

class SessionRepository : EkoObjectRepository() {

    /**
     * Fraction of a token's lifetime after which it counts as about to expire. For example,
     * issuedAt 12:00 and expiresAt 13:00 with no clock offset give 0.8 × 3,600,000 ms = 2,880,000
     * ms, so renewal is due at 12:48.
     */
    private val ABOUT_TO_EXPIRE_TRESHOLD = 0.8

    fun getActiveUserId(): String {
        return SessionLocalDataStore().getActiveUserId()
    }

    fun getVisitorDeviceId(): String {
        return SessionLocalDataStore().getVisitorDeviceId()
    }

    fun getActiveUserType(): AmityUserType {
        return SessionLocalDataStore().getActiveUserType()
    }

    /**
     * The login method is set on the activated account before renewal runs. No auth signature is
     * passed here. The display-name update starts only if the whole chain completes.
     */
    fun login(
        userId: String,
        displayName: String?,
        authToken: String?,
        isLegacyVersion: Boolean
    ): Completable {
        return activateAccount(userId)
            .flatMapCompletable { account ->
                account.loginMethod = LoginMethod.USER_ID.value
                renewTokenIfNeed(account, displayName, authToken, null, null, isLegacyVersion)
            }
            .doOnComplete {
                updateDisplayNameIfNeeded(userId, displayName)
            }
    }

    /**
     * Visitor login passes no auth token and never sets a login method. It does not update the
     * display name.
     */
    fun loginVisitor(
        displayName: String?,
        authSignature: String?,
        authSignatureExpiresAt: DateTime?
    ): Completable {
        return activateVisitor()
            .flatMapCompletable { account ->
                renewTokenIfNeed(account, displayName, null, authSignature, authSignatureExpiresAt, false)
            }
    }

    /**
     * The access token is handed to account activation. Unlike user-id login, there is no
     * verification step, so this path always goes through device registration.
     */
    fun loginWithAccessToken(
        userId: String,
        displayName: String?,
        accessToken: String,
        authToken: String?,
        issuedAt: DateTime? = null,
        expiresAt: DateTime? = null
    ): Completable {
        return activateAccount(userId, accessToken)
            .flatMapCompletable { account ->
                account.loginMethod = LoginMethod.ACCESS_TOKEN.value
                renewTokenForAccessTokenLogin(account, displayName, accessToken, authToken, issuedAt, expiresAt)
            }
            .doOnComplete {
                updateDisplayNameIfNeeded(userId, displayName)
            }
    }

    /**
     * Yields null when no account is stored or the stored account has no login method.
     */
    fun getLoginMethod(): LoginMethod? {
        return SessionLocalDataStore().getCurrentAccount()?.loginMethod?.let {
            LoginMethod.fromValue(it)
        }
    }

    /**
     * Only publishes the logout event. Local account data is removed separately by clearData.
     */
    fun logout(): Completable {
        return Completable.fromAction {
            CoreClient.publishLogoutEvent()
        }
    }


    fun revokeAccessToken(): Single<Boolean> {
        return SessionRemoteDataStore().revokeAccessToken()

    }

    /**
     * The local logout runs only after every device notification registration is removed. If
     * unregistering fails, the local account is left in place.
     */
    fun clearData(): Completable {
        return DeviceNotificationRepository().unregisterAll()
            .andThen(
                Completable
                    .fromAction {
                        // The active user id is read when the action runs, not when clearData is
                        // called.
                        SessionLocalDataStore().logoutAccount(
                            SessionLocalDataStore().getActiveUserId()
                        )
                    }
                    .subscribeOn(Schedulers.io())
            )
    }

    /**
     * Deferred until subscription and run on the IO scheduler. It fails with
     * EntityNotFoundException when no account is stored.
     */
    fun getCurrentAccount(): Single<EkoAccount> {
        return Single
            .create<EkoAccount> { emitter ->
                SessionLocalDataStore().getCurrentAccount()?.let {
                    emitter.onSuccess(it)
                } ?: emitter.onError(EntityNotFoundException)
            }
            .subscribeOn(Schedulers.io())
    }

    fun renewToken(
        account: EkoAccount,
        displayName: String? = null,
        authToken: String?,
        authSignature: String?,
        authSignatureExpiresAt: DateTime?,
        isLegacyVersion: Boolean
    ): Completable {
        // Reads the API key, then hands it to RenewTokenFunction. That function receives this
        // repository along with the account and credentials.
        return SessionLocalDataStore()
            .getApiKey()
            .flatMapCompletable(
                RenewTokenFunction(
                    account,
                    displayName,
                    authSignature,
                    authSignatureExpiresAt,
                    authToken,
                    isLegacyVersion,
                    this,
                )
            )
    }

    // Access-token login: fetch the session to persist the caller's profile, then
    // register the device and store the returned tokens on the account.
    @Suppress("LongParameterList")
    private fun renewTokenForAccessTokenLogin(
        account: EkoAccount,
        displayName: String?,
        accessToken: String,
        authToken: String?,
        tokenIssuedAt: DateTime? = null,
        tokenExpiresAt: DateTime? = null
    ): Completable {
        return SessionLocalDataStore()
            .getApiKey()
            .flatMapCompletable { apiKeyEntity ->
                val apiKey = apiKeyEntity.apiKey
                // The session is fetched first, so the caller's profile is stored before the
                // device is registered. Because of the andThen below, registration begins only
                // after that persist completes.
                SessionRemoteDataStore()
                    .getSessionWithUser()
                    .flatMapCompletable { session ->
                        val caller = session.caller
                            ?: return@flatMapCompletable Completable.error(
                                AmityException.create(
                                    "session response carried no user",
                                    null,
                                    AmityError.UNAUTHORIZED_ERROR
                                )
                            )
                        // A null caller userId passes this check. Only a non-null id that differs
                        // from the account's userId is rejected.
                        if (caller.userId != null && caller.userId != account.userId) {
                            AmityLog.e(
                                "SSM3",
                                "access token login: session userId ${caller.userId} differs from decoded ${account.userId}"
                            )
                            return@flatMapCompletable Completable.error(
                                AmityException.create(
                                    "session user does not match the access token user",
                                    null,
                                    AmityError.UNAUTHORIZED_ERROR
                                )
                            )
                        }
                        // The user type comes from the session response, not from the
                        // register-device response.
                        account.userType = AmityUserType.fromString(session.userType).value
                        UserQueryPersister().persist(
                            EkoUserListDto().apply {
                                users = session.users
                                files = session.files
                            }
                        )
                    }
                    .andThen(
                        SessionRemoteDataStore()
                            .registerDevice(
                                apiKey,
                                account.userId,
                                displayName,
                                account.deviceId,
                                authToken,
                                false
                            )
                            .toRx2()
                            // Retry failures other than global-ban rejections.
                            .retryWhen(
                                RetryWhen.retryIf(::isNotGlobalBanned)
                                    .maxRetries(3)
                                    .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                                    .build()
                            )
                            .toRx3()
                            .flatMapCompletable { registerDeviceResponse ->
                                account.refreshToken = registerDeviceResponse.refreshToken
                                // Both tokens are replaced together on the in-memory account. They
                                // are written to storage only by updateAccount below.
                                account.accessToken = registerDeviceResponse.accessToken
                                // Prefer the caller-supplied issuedAt/expiresAt over the register-device response.
                                account.issuedAt = tokenIssuedAt ?: registerDeviceResponse.issuedAt
                                account.expiresAt = tokenExpiresAt ?: registerDeviceResponse.expiresAt
                                account.loginMethod = LoginMethod.ACCESS_TOKEN.value
                                // Schedule proactive renewal at 80% of the token lifetime.
                                val tokenDuration =
                                    (account.expiresAt.millis - account.issuedAt.millis - CoreClient.millisTimeDiff) * ABOUT_TO_EXPIRE_TRESHOLD
                                // This uses the issuedAt and expiresAt chosen just above, so
                                // caller-supplied times set the schedule. With a 600,000 ms clock
                                // offset, a one-hour token gives (3,600,000 − 600,000) × 0.8 =
                                // 2,400,000 ms, so renewal is due 40 minutes after issuedAt.
                                account.aboutToExpireAt = account.issuedAt.plus(tokenDuration.toLong())
                                AmityLog.e(
                                    "SSM3",
                                    "access token login: account updated : \n       expiresAt = ${account.expiresAt} \naboutToExpireAt = ${account.aboutToExpireAt}\n       issuedAt = ${account.issuedAt}\nduration: = ${tokenDuration / 1000} sec ",
                                )
                                // Missing user or file lists become empty lists before they are
                                // persisted.
                                val userList = EkoUserListDto().apply {
                                    users = registerDeviceResponse.users ?: emptyList()
                                    files = registerDeviceResponse.files ?: emptyList()
                                }
                                // The account is saved before users are persisted. If saving
                                // fails, the user list is not written.
                                SessionLocalDataStore().updateAccount(account)
                                    .andThen(UserQueryPersister().persist(userList))
                            }
                    )
                    .doOnError {
                        // Any failure in the chain logs the account out locally. This covers a
                        // missing caller, a user mismatch, a persist error, registration failing
                        // after its retries, or a storage error. The error is still passed to the
                        // subscriber.
                        SessionLocalDataStore().logoutAccount(account.userId)
                    }
            }
    }

    /**
     * This is the retry predicate for device registration. Any error that does not map to
     * USER_IS_GLOBAL_BANNED is retried.
     */
    private fun isNotGlobalBanned(throwable: Throwable) =
        AmityError.from(throwable) != AmityError.USER_IS_GLOBAL_BANNED

    /**
     * When a token issued at [issuedAt] and expiring at [expiresAt] should be renewed.
     */
    internal fun aboutToExpireAt(issuedAt: DateTime, expiresAt: DateTime): DateTime {
        // This is the same formula as the access-token login path: the lifetime minus the clock
        // offset, scaled by the threshold. An offset larger than the lifetime makes the duration
        // negative, which puts the result before issuedAt.
        val tokenDuration = (expiresAt.millis - issuedAt.millis - CoreClient.millisTimeDiff) * ABOUT_TO_EXPIRE_TRESHOLD
        return issuedAt.plus(tokenDuration.toLong())
    }

    /**
     * For user-id login accessToken stays null. Activation is a blocking local call, so it is
     * moved onto the IO scheduler.
     */
    private fun activateAccount(userId: String, accessToken: String? = null): Single<EkoAccount> {
        return Single.fromCallable {
            SessionLocalDataStore().activateAccount(userId, accessToken)
        }
            .subscribeOn(Schedulers.io())
    }

    /**
     * This is a blocking local call, moved onto the IO scheduler.
     */
    private fun activateVisitor(): Single<EkoAccount> {
        return Single.fromCallable {
            SessionLocalDataStore().activateVisitorAccount()
        }
            .subscribeOn(Schedulers.io())
    }

    private fun renewTokenIfNeed(
        account: EkoAccount,
        displayName: String?,
        authToken: String?,
        authSignature: String?,
        authSignatureExpiresAt: DateTime?,
        isLegacyVersion: Boolean
    ): Completable {
        // The stored token is checked first. Any failure except a global ban falls through to a
        // full renewal, while a global-ban error is passed on unchanged.
        return verifyCurrentAccessToken(account)
            // if access token is invalid, try to renew
            .onErrorResumeNext {
                if (AmityError.from(it) == AmityError.USER_IS_GLOBAL_BANNED) {
                    Completable.error(it)
                } else {
                    renewToken(
                        account,
                        displayName,
                        authToken,
                        authSignature,
                        authSignatureExpiresAt,
                        isLegacyVersion
                    )
                }
            }
    }

    private fun verifyCurrentAccessToken(account: EkoAccount): Completable {
        // Reads the API key and hands it with the account to VerifyCurrentAccessTokenFunction.
        return SessionLocalDataStore()
            .getApiKey()
            .flatMapCompletable(VerifyCurrentAccessTokenFunction(account))
    }

    /**
     * With a null displayName nothing happens. Otherwise this takes the first emission of the user
     * and updates the name from it. Errors are turned into completion, and the subscription is not
     * kept, so callers neither wait for it nor see its failures.
     */
    private fun updateDisplayNameIfNeeded(userId: String, displayName: String?) {
        if (displayName != null) {
            UserRepository().observe(userId)
                .firstOrError()
                .flatMapCompletable(UpdateDisplayNameFunction(displayName, userId))
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }
}
