/*
 * Turns the three widget calls into single-shot reactive requests. Each one waits for an
 * established session, reads the stored API key, sends on the IO scheduler and passes the raw
 * response to WidgetResponseMapper along with the status codes that call accepts as non-error
 * outcomes. The action call first checks its url against the SDK's HTTP and upload endpoints, and
 * only a permitted url goes on to fetch the key. Every failure comes out as an AmityWidgetError.
 */
package com.elvivik.socialcloud.sdk.core.data.widget

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetCall
import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetResponse
import com.syvavia.ekosdk.internal.api.EkoEndpoint
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.ResponseBody
import retrofit2.Response
import java.util.concurrent.TimeUnit

/**
 * Sends the widget requests. The credential is resolved exactly once per request
 * and doubles as the readiness check, so a POST can never leave without one.
 *
 * A POST is never retried at this layer.
 */
class WidgetRepository {

    /**
     * Accepts 204 and 304 as outcomes, so an empty or unchanged widget completes instead of
     * failing.
     */
    fun getWidget(slotId: String, call: AmityWidgetCall): Single<AmityWidgetResponse> =
        exchange(WidgetResponseMapper.WIDGET_EXPECTS) { apiKey ->
            WidgetRemoteDataStore().getWidget(apiKey, slotId, call)
        }

    /**
     * Only 304 is accepted here. A 204 is still a 2xx status, so it falls through to a Body with
     * empty json.
     */
    fun getSetup(call: AmityWidgetCall): Single<AmityWidgetResponse> =
        exchange(WidgetResponseMapper.SETUP_EXPECTS) { apiKey ->
            WidgetRemoteDataStore().getSetup(apiKey, call)
        }

    /**
     * The request goes to the resolved url returned by the guard, not to the raw argument. No
     * status is accepted as a special outcome, so a 304 fails.
     */
    fun action(url: String, call: AmityWidgetCall, requestJson: String): Single<AmityWidgetResponse> =
        guarded(url).flatMap { target ->
            exchange(WidgetResponseMapper.POST_EXPECTS) { apiKey ->
                WidgetRemoteDataStore().action(apiKey, target, call, requestJson)
            }
        }

    /**
     * Runs before any credential is fetched, so a refused url never asks for one.
     */
    private fun guarded(url: String): Single<String> =
        Single.fromCallable {
            // listOfNotNull drops an endpoint that does not parse as an HTTP url instead of
            // failing the whole check.
            val allowed = listOfNotNull(
                EkoEndpoint.httpUrl.toHttpUrlOrNull(),
                EkoEndpoint.uploadUrl.toHttpUrlOrNull()
            )
            // A null from the guard means the url is refused. The thrown error is already an
            // AmityWidgetError, so onErrorResumeNext passes it on unchanged as CONNECTION_ERROR.
            WidgetUrlGuard.resolve(url = url, origins = allowed)?.toString()
                ?: throw WidgetResponseMapper.refused(url)
        }
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { Single.error(WidgetResponseMapper.unreachable(it)) }

    /**
     * Errors from the key lookup are already ESTABLISHING_ERROR and leave through the outer chain
     * untouched. Errors from send or from outcome pass through unreachable, so an HTTP error keeps
     * its mapped code while an I/O failure becomes CONNECTION_ERROR.
     */
    private fun exchange(
        expects: Set<Int>,
        send: (String) -> Single<Response<ResponseBody>>
    ): Single<AmityWidgetResponse> =
        apiKeyOnceEstablished().flatMap { apiKey ->
            Single.defer { send(apiKey) }
                .subscribeOn(Schedulers.io())
                .map { WidgetResponseMapper.outcome(it, expects) }
                .onErrorResumeNext { Single.error(WidgetResponseMapper.unreachable(it)) }
        }

    /**
     * Waits for an established session, at most [SESSION_TIMEOUT_SECONDS], and then
     * reads the stored API key.
     */
    private fun apiKeyOnceEstablished(): Single<String> =
        Flowable.defer { CoreClient.observeSessionState() }
            .filter { it is SessionState.Established }
            .firstOrError()
            .timeout(SESSION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .flatMap { SessionLocalDataStore().apiKey }
            .map { it.apiKey }
            .onErrorResumeNext { Single.error(WidgetResponseMapper.sessionNotReady(it)) }

    private companion object {
        /**
         * If the wait times out, or the state stream ends without reaching Established, the wait
         * fails and the error becomes ESTABLISHING_ERROR.
         */
        const val SESSION_TIMEOUT_SECONDS = 15L
    }
}
