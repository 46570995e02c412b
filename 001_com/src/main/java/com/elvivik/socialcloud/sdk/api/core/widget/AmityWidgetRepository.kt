/*
 * Public entry point that hands widget fetch, setup and action requests to WidgetRepository and
 * returns its Single unchanged. Each method builds a fresh WidgetRepository, so this class holds
 * no state between calls and can be created freely.
 */
package com.elvivik.socialcloud.sdk.api.core.widget

import com.elvivik.socialcloud.sdk.core.data.widget.WidgetRepository
import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetCall
import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetResponse
import io.reactivex.rxjava3.core.Single

/**
 * Repository for fetching and executing dynamic widgets.
 */
class AmityWidgetRepository {

    /**
     * Fetches a server-driven widget by slot ID.
     *
     * Supports ETag-based caching via [AmityWidgetCall.etag] and cursor-based
     * pagination via [AmityWidgetCall.cursor].
     *
     * @param slotId The widget slot identifier.
     * @param call Request envelope with locale, cursor, and ETag.
     * @return Single emitting [AmityWidgetResponse]
     */
    fun getWidget(slotId: String, call: AmityWidgetCall): Single<AmityWidgetResponse> {
        // The slot ID and the call envelope pass through untouched. Any etag, cursor or locale
        // handling is left to the layers below.
        return WidgetRepository().getWidget(slotId, call)
    }

    /**
     * Retrieves the active setup configuration.
     *
     * @param call Request envelope with locale and ETag.
     * @return Single emitting [AmityWidgetResponse] with the setup entity
     */
    fun getSetup(call: AmityWidgetCall): Single<AmityWidgetResponse> {
        // Setup needs no slot ID, so only the call envelope is forwarded.
        return WidgetRepository().getSetup(call)
    }

    /**
     * Executes an action on a widget entity.
     *
     * @param url URL the action is posted to.
     * @param call Request envelope.
     * @param requestJson Raw JSON string for the action payload.
     * @return Single emitting [AmityWidgetResponse]
     */
    fun action(url: String, call: AmityWidgetCall, requestJson: String): Single<AmityWidgetResponse> {
        // The url and requestJson are not parsed or validated here. They are forwarded exactly as
        // given.
        return WidgetRepository().action(url, call, requestJson)
    }
}
