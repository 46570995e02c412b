/*
 * Sends the message flag calls to the server. Each method first gets the message API from
 * AmityHttpClient as a Single and then flatMaps into the call, so no request goes out until the
 * result is subscribed.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.flag

import com.elvivik.socialcloud.sdk.chat.data.message.MessageApi
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import io.reactivex.rxjava3.core.Single

internal class MessageFlagRemoteDataStore {

    /**
     * Flag and unflag answer with a MessageQueryDto, which MessageQueryPersister can store.
     */
    fun flagMessage(messageId: String, request: FlagContentRequest): Single<MessageQueryDto> =
        AmityHttpClient.get(MessageApi::class).flatMap { it.flagMessage(messageId, request) }

    fun unflagMessage(messageId: String): Single<MessageQueryDto> =
        AmityHttpClient.get(MessageApi::class).flatMap { it.unflagMessage(messageId) }

    /**
     * Returns the raw JSON body, and the caller reads the flag state out of it.
     */
    fun isFlaggedByMe(messageId: String): Single<JsonObject> =
        AmityHttpClient.get(MessageApi::class).flatMap { it.isFlaggedByMe(messageId) }
}
