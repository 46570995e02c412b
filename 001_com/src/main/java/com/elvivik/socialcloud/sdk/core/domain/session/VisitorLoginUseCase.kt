/*
 * Logs in as a visitor, with an optional display name and an auth signature with its expiry,
 * through the same session establishment as the other logins.
 */
package com.elvivik.socialcloud.sdk.core.domain.session

import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime

class VisitorLoginUseCase {

    fun execute(
        appEventBus: AppEventBus,
        sessionLifeCycleEventBus: SessionLifeCycleEventBus,
        displayName: String?,
        authSignature: String?,
        authSignatureExpiresAt: DateTime?
    ): Single<EkoAccount> {
        // The repository's Completable is subscribed only after establishSession has published
        // LoginStart, and its failure is published as LoginFail.
        return establishSession(
            appEventBus,
            sessionLifeCycleEventBus,
            SessionRepository().loginVisitor(displayName, authSignature, authSignatureExpiresAt)
        )
    }
}
