/*
 * Builds and caches Retrofit service instances for API interfaces, keyed by each interface's Java
 * class name, in companion state shared by every instance. Interfaces in the API-key set use a
 * plain OkHttp stack, and every other interface uses a second stack that adds the error
 * interceptor. For authenticated interfaces, get first checks the session state and returns a
 * failed Single unless the session is Established. A new endpoint URL or destroy clears the cache
 * and both stacks, so the next get rebuilds them against the current EkoEndpoint.httpUrl. Token
 * expiry only cancels in-flight calls on the authenticated client.
 */
package com.syvavia.ekosdk.internal.api

import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.core.data.session.SessionApi
import com.elvivik.socialcloud.sdk.core.session.SessionError
import com.elvivik.socialcloud.sdk.core.session.component.SessionComponent
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.infra.retrofit.conveter.Rx3ErrorHandlingCallAdapterFactory
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.internal.api.http.AmityErrorInterceptor
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.reflect.KClass

/**
 * Stateful [SessionComponent] that owns the OkHttp/Retrofit stack and the per-API-interface
 * cache for HTTP requests.
 *
 * Calls to [get] for authenticated APIs check the **current** session state each time.
 */
class AmityHttpClient(
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    /**
     * The stored state is only the fallback that currentSessionState uses when the event bus has
     * not been initialized.
     */
    override fun onSessionStateChange(sessionState: SessionState) {
        companionSessionState = sessionState
        AmityLog.e("SSM3", "AmityHttpClient onSessionStateChange: $companionSessionState")
    }

    override fun establish(account: EkoAccount) {
        AmityLog.e("SSM3", "AmityHttpClient establish")
    }

    override fun destroy() {
        AmityLog.e("SSM3", "AmityHttpClient destroy")
        // The calls are cancelled before resetInfra drops the client reference, because after that
        // their dispatcher can no longer be reached.
        cancelAllRequests()
        resetInfra()
    }

    /**
     * The cached clients and APIs are kept, so later requests reuse them.
     */
    override fun handleTokenExpire() {
        cancelAllRequests()
    }

    /**
     * Only the authenticated client's calls are cancelled; calls on the plain client continue.
     * Nothing happens if that client was never built.
     */
    private fun cancelAllRequests() {
        authOkHttpClient?.dispatcher?.cancelAll()
    }

    init {
        observeEndpointChanges()
        companionSessionState = getSessionState()
        companionSessionStateEventBus = getSessionStateEventBus()
    }

    /**
     * Every emitted URL clears the cache, because the Retrofit instances fix their base URL when
     * they are built.
     */
    private fun observeEndpointChanges() {
        EkoEndpoint.observeHttpUrl()
            .doOnNext { resetInfra() }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun resetInfra() {
        // This is the same lock get holds while it lazily builds these fields, so a rebuild can't
        // interleave with a clear.
        synchronized(apiMap) {
            retrofit = null
            authRetrofit = null
            okHttpClient = null
            authOkHttpClient = null
            apiMap.clear()
        }
    }

    companion object {
        private val apiMap = mutableMapOf<String, Any>()
        private var retrofit: Retrofit? = null
        private var authRetrofit: Retrofit? = null
        private var okHttpClient: OkHttpClient? = null
        private var authOkHttpClient: OkHttpClient? = null
        private lateinit var companionSessionStateEventBus: SessionStateEventBus
        /**
         * These interfaces can be obtained without an established session and are served by the
         * client without the interceptor.
         */
        private val apiKeyRequiredApis: Set<String> = setOf(
            SessionApi::class.java.name,
            EkoNotificationApi::class.java.name
        )
        @Volatile
        private var companionSessionState: SessionState = SessionState.NotLoggedIn

        // Prefers the event bus's current event, falling back to the last known state
        private val currentSessionState: SessionState
            get() = (if (::companionSessionStateEventBus.isInitialized) companionSessionStateEventBus.currentEvent else null)
                ?: companionSessionState

        @Deprecated("Use get() instead")
        fun notification(): EkoNotificationApi {
            // EkoNotificationApi is in the API-key set, so the session check is skipped and this
            // only blocks on an already-built value.
            return get(EkoNotificationApi::class).blockingGet()
        }

        /**
         * The check and the creation run eagerly when get is called, not when the Single is
         * subscribed. For example, with NotLoggedIn, get(SessionApi::class) returns the API, but
         * any other interface returns Single.error(SessionError.fromState(NotLoggedIn)).
         */
        fun <T : Any> get(clazz: KClass<T>): Single<T> {
            val state = currentSessionState
            if (requiresAuthentication(clazz) && state !is SessionState.Established) {
                return Single.error(SessionError.fromState(state))
            }
            synchronized(apiMap) {
                val api = apiMap[clazz.java.name]
                @Suppress("UNCHECKED_CAST")
                return if (api != null) {
                    Single.just(api as T)
                } else {
                    val createdApi = createApi(clazz)
                    apiMap[clazz.java.name] = createdApi
                    Single.just(createdApi)
                }
            }
        }

        private fun <T : Any> createApi(clazz: KClass<T>): T {
            return if (requiresAuthentication(clazz)) {
                getAuthRetrofit().create(clazz.java)
            } else {
                getRetrofit().create(clazz.java)
            }
        }

        /**
         * The base URL is read once here and stays fixed until resetInfra clears the field.
         */
        private fun getRetrofit(): Retrofit {
            if (retrofit == null) {
                retrofit = createRetrofit(EkoEndpoint.httpUrl, getOkHttpClient())
            }
            return retrofit!!
        }

        private fun getAuthRetrofit(): Retrofit {
            if (authRetrofit == null) {
                authRetrofit = createRetrofit(EkoEndpoint.httpUrl, getAuthOkHttpClient())
            }
            return authRetrofit!!
        }

        private fun getOkHttpClient(): OkHttpClient {
            if (okHttpClient == null) {
                val builder = AmityOkHttp.newBuilder()
                okHttpClient = builder.build()
            }
            return okHttpClient!!
        }

        /**
         * This reads a lateinit field, so it throws if no AmityHttpClient has been constructed
         * yet.
         */
        private fun getAuthOkHttpClient(): OkHttpClient {
            if (authOkHttpClient == null) {
                authOkHttpClient = AmityOkHttp.newBuilder()
                    .addNetworkInterceptor(AmityErrorInterceptor(companionSessionStateEventBus))
                    .build()
            }
            return authOkHttpClient!!
        }

        /**
         * Both stacks share the call adapter and the Gson converter, so they differ only in their
         * OkHttpClient.
         */
        private fun createRetrofit(url: String, httpClient: OkHttpClient): Retrofit {
            return Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addCallAdapterFactory(Rx3ErrorHandlingCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(EkoGson.get()))
                .build()
        }

        /**
         * Any class outside the two-entry set counts as authenticated.
         */
        private fun <T : Any> requiresAuthentication(clazz: KClass<T>): Boolean {
            return !apiKeyRequiredApis.contains(clazz.java.name)
        }
    }
}
