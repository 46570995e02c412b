/*
 * Maps an AmityWidgetCall onto WidgetApi requests. Each method first obtains the API proxy from
 * AmityHttpClient as a Single, then flatMaps into the matching endpoint. The API key comes from
 * the caller, not from the call envelope. Empty etag and cursor strings are turned into null, so
 * they are left off the request rather than sent blank.
 */
package com.elvivik.socialcloud.sdk.core.data.widget

import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetCall
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import io.reactivex.rxjava3.core.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

internal class WidgetRemoteDataStore {

    fun getWidget(apiKey: String, slotId: String, call: AmityWidgetCall): Single<Response<ResponseBody>> {
        // The takeIf checks map an empty etag or cursor to null. For example, an empty etag sends
        // no If-None-Match header, while a non-empty one sends it. locale and tz are passed as
        // they are.
        return AmityHttpClient.get(WidgetApi::class).flatMap { api ->
            api.getWidget(
                slotId = slotId,
                apiKey = apiKey,
                coreVersion = call.coreVersion,
                etag = call.etag?.takeIf { it.isNotEmpty() },
                locale = call.locale,
                tz = call.tz,
                cursor = call.cursor?.takeIf { it.isNotEmpty() },
            )
        }
    }

    /**
     * Setup uses the same empty-etag rule as getWidget.
     */
    fun getSetup(apiKey: String, call: AmityWidgetCall): Single<Response<ResponseBody>> {
        return AmityHttpClient.get(WidgetApi::class).flatMap { api ->
            api.getSetup(
                apiKey = apiKey,
                coreVersion = call.coreVersion,
                etag = call.etag?.takeIf { it.isNotEmpty() },
                locale = call.locale,
            )
        }
    }

    fun action(apiKey: String, url: String, call: AmityWidgetCall, requestJson: String): Single<Response<ResponseBody>> {
        // The JSON string is wrapped with the JSON media type without being checked. Malformed
        // JSON therefore reaches the server unchanged.
        return AmityHttpClient.get(WidgetApi::class).flatMap { api ->
            api.action(
                url = url,
                apiKey = apiKey,
                coreVersion = call.coreVersion,
                request = requestJson.toRequestBody(JSON),
                locale = call.locale,
                tz = call.tz,
            )
        }
    }

    companion object {
        /**
         * This is created once and shared by every action call. Its utf-8 charset makes
         * toRequestBody encode the string as UTF-8.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
