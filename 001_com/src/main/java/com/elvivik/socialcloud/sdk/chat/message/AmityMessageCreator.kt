/*
 * Holds everything needed to post one message and sends it through MessageCreateUseCase.
 * Subclasses supply the payload through getData() and the kind through getDataType(). send()
 * combines these with the channel, parent, tags, metadata, mentionees and optional file Uri given
 * at construction.
 */
package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageCreateUseCase
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.syvavia.core.utils.toV2
import com.google.gson.JsonObject
import io.reactivex.Completable

/**
 * ## Details
 * The base class used to create a new message within a channel.
 *
 * ## Remarks
 * The [AmityMessageCreator] is the base class for all message creation objects that are written and persisted in Amity.
 * In general, the builder design pattern is used to allow flexibility.
 * For example:
 * ```
 *  AmitySocialClient.newMessageRepository()
 *         .createMessage("channelId")
 *         .with()
 *         .text(amityTextMessageCreateBuilder)
 *         .build()
 *         .send()
 * ```
 * The objects to be used when creating a new message are class that extend from the [AmityMessageCreator] . These include:
 *  - [AmityTextMessageCreator] creator used to send text message in channel.
 *  - [AmityFileMessageCreator] creator used to send file message in channel.
 *  - [AmityImageMessageCreator] creator used to send image message when uploaded some image to channel.
 *  - [AmityAudioMessageCreator] creator used to send audio message in channel.
 *  - [AmityVideoMessageCreator] creator used to send video message in channel.
 *  - [AmityCustomMessageCreator] Custom message creator with custom payload provide during creation
 */
abstract class AmityMessageCreator internal constructor(
    private val channelId: String,
    private val parentId: String?,
    private val metadata: JsonObject? = null,
    val tags: AmityTags = AmityTags(),
    private val mentionees: List<AmityMentioneeTarget> = emptyList(),
    private val fileUri: Uri? = null
) {

    /**
     * Evaluated each time send() runs, not at construction, so it reflects the subclass state at
     * that moment.
     */
    abstract fun getData(): JsonObject

    abstract fun getDataType(): AmityMessage.DataType

    fun send(): Completable {
        // Each call builds a new use case and passes the data type as its apiKey string. The use
        // case result is adapted by toV2 into the io.reactivex Completable returned here.
        return MessageCreateUseCase().execute(
            channelId,
            parentId,
            fileUri,
            null,
            getDataType().apiKey,
            getData(),
            tags,
            metadata,
            mentionees
        ).toV2()
    }
}
