package com.elvivik.socialcloud.sdk.core.domain.session

import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.core.session.eventbus.AppEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.model.AppEvent
import com.elvivik.socialcloud.sdk.core.session.model.SessionLifeCycle
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class LoginUseCase {

    fun execute(
        appEventBus: AppEventBus,
        sessionLifeCycleEventBus: SessionLifeCycleEventBus,
        userId: String,
        displayName: String?,
        authToken: String?,
        isLegacyVersion: Boolean
    ): Single<EkoAccount> {
        return establishSession(
            appEventBus,
            sessionLifeCycleEventBus,
            SessionRepository().login(userId, displayName, authToken, isLegacyVersion)
        )
    }
}

/**
 * Runs [login] as one establishment: the session is establishing while it runs, then established
 * with the stored account, or the failure is told to the app event bus and passed on.
 */
internal fun establishSession(
    appEventBus: AppEventBus,
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    login: Completable
): Single<EkoAccount> {
    return Completable.fromAction { appEventBus.publish(AppEvent.LoginStart) }
        .andThen(login)
        .andThen(SessionRepository().getCurrentAccount())
        .doOnSuccess { sessionLifeCycleEventBus.publish(SessionLifeCycle.Establish(it)) }
        .doOnError { appEventBus.publish(AppEvent.LoginFail(it)) }
}
