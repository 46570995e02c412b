/*
 * Given the API key, this function registers the device again and returns a Completable that saves
 * the new tokens and the users sent back. The account object passed in is changed in place before
 * it is written, so anyone holding the same object sees the new tokens. The steps run in a fixed
 * order: register, copy the tokens onto the account, update the account row, then persist users
 * and files.
 */
package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.core.data.user.UserQueryPersister
import com.elvivik.socialcloud.sdk.model.core.user.AmityUserType
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import com.syvavia.ekosdk.internal.data.model.EkoApiKey
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function
import org.joda.time.DateTime

/**
 * Registers the device again to get new tokens for the account, and stores them with the user the
 * back end sent back. A visitor account registers without a user id.
 */
class RenewTokenFunction(
    private val account: EkoAccount,
    private val displayName: String?,
    private val authSignature: String?,
    private val authSignatureExpiresAt: DateTime?,
    private val authToken: String?,
    private val isLegacyVersion: Boolean,
    private val sessionRepository: SessionRepository
) : Function<EkoApiKey, CompletableSource> {

    override fun apply(apiKey: EkoApiKey): CompletableSource {
        // The account's stored user type string is compared with the visitor value. A visitor
        // sends a null user id in the request.
        val isVisitor = account.userType == AmityUserType.VISITOR.value
        return SessionRemoteDataStore()
            .registerDevice(
                apiKey.apiKey,
                if (isVisitor) null else account.userId,
                displayName,
                account.deviceId,
                authToken,
                isLegacyVersion,
                authSignature,
                authSignatureExpiresAt
            )
            .flatMapCompletable { response ->
                account.accessToken = response.accessToken
                account.refreshToken = response.refreshToken
                account.issuedAt = response.issuedAt
                account.expiresAt = response.expiresAt
                // The about-to-expire time comes from the session repository, which works it out
                // from the issue and expiry times the response gives.
                account.aboutToExpireAt = sessionRepository.aboutToExpireAt(response.issuedAt, response.expiresAt)
                // The account row is written before any users. If that update fails, andThen never
                // subscribes the user write.
                SessionLocalDataStore().updateAccount(account)
                    .andThen(
                        UserQueryPersister().persist(
                            EkoUserListDto().apply {
                                // A null users or files list in the response becomes an empty
                                // list, so the persister gets lists to map, not null.
                                users = response.users ?: emptyList()
                                files = response.files ?: emptyList()
                            }
                        )
                    )
            }
    }
}
