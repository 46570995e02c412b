/*
 * Turns a fixed channel id and parent id into a builder for one kind of message: each method
 * starts a fresh builder, copies both ids into it and sets the single content value for that kind.
 */
package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.google.gson.JsonObject

class AmityMessageCreateTypeSelector(private val channelId: String, private val parentId: String?) {

    fun text(text: String): AmityTextMessageCreator.Builder =
        AmityTextMessageCreator.Builder().channelId(channelId)
            .parentId(parentId)
            .text(text)

    /**
     * File, image, audio and video builders take a Uri as content, and their return types are
     * inferred from the builder chain.
     */
    fun file(uri: Uri) =
        AmityFileMessageCreator.Builder().channelId(channelId)
            .parentId(parentId)
            .uri(uri)

    fun image(uri: Uri) =
        AmityImageMessageCreator.Builder().channelId(channelId)
            .parentId(parentId)
            .uri(uri)

    fun audio(uri: Uri) =
        AmityAudioMessageCreator.Builder().channelId(channelId)
            .parentId(parentId)
            .uri(uri)

    fun video(uri: Uri) =
        AmityVideoMessageCreator.Builder().channelId(channelId)
            .parentId(parentId)
            .uri(uri)

    fun custom(data: JsonObject) = AmityCustomMessageCreator.Builder().channelId(channelId).parentId(parentId).data(data)
}
